package eldevik.busplus;

/**
 * The answers of the arrival notice's account calls: token registration (onSuccess, onFailure),
 * login (onLoggedIn, or onResult with the notice running) and adding a notice (onSuccess with it,
 * onRejected while another one runs, onFailure).
 */
public class ArrivalAddCallback {
    /**
     * All methods do nothing, so an answer the caller does not override is dropped without notice.
     */
    public void onSuccess() {
    }

    public void onSuccess(ArrivalNoticeResult data) {
    }

    public void onFailure() {
    }

    public void onRejected() {
    }

    public void onLoggedIn() {
    }

    public void onResult(ArrivalNoticeResult result) {
    }
}
