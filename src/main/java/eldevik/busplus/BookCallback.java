package eldevik.busplus;

/**
 * The answer to TrainApi.queryBooking: the state the railway has an order in, or a failure.
 */
public abstract class BookCallback {
    /**
     * Empty defaults: a subclass overrides only the states it handles.
     */
    public void onUnpaid() {
    }

    public void onPaid() {
    }

    public void onCanceled() {
    }

    public void onRefunded() {
    }

    public void onExpired() {
    }

    public void onFailure() {
    }
}
