package eldevik.busplus;

/**
 * The base of every activity of the app.
 */
public class BaseActivity extends BaseActivity2 {
}
