package eldevik.busplus;

/**
 * The outcome of a request that carries no data.
 */
public class RequestCallback {
    /**
     * Every method is empty, so a subclass overrides only the outcomes it handles.
     */
    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onComplete() {
    }
}
