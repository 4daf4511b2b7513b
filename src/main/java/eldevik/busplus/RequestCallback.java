package eldevik.busplus;

/**
 * The outcome of a request that carries no data.
 */
public abstract class RequestCallback {
    public void onSuccess() {
    }
}
