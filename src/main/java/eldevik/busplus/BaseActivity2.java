package eldevik.busplus;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's activity type as its fragments and helpers see it: they cast their host to it, whatever
 * screen that is, so every activity of the app is one (through BaseActivity).
 */
public class BaseActivity2 extends AppCompatActivity {
}
