package eldevik.busplus;

/**
 * A request answered with one text (a URL, a shape, a token).
 */
public abstract class BookingCallback {
    /**
     * Empty defaults; a subclass overrides only the outcomes it handles.
     */
    public void onSuccess(String content) {
    }

    public void onError() {
    }
}
