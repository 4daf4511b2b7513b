package eldevik.busplus;

/**
 * The answer to TrainApi.bookRoundTrip: one result a leg (a TrainBookResultModel when booked, else
 * the railway's Integer error code), a wrong verification code, or a failure.
 */
public abstract class VerifyCallback {
    /**
     * Either argument may be either type, so each is checked with instanceof before use.
     */
    public void onSuccess(Object resultModel1, Object resultModel2) {
    }

    public void onVerifyFailed() {
    }

    public void onFailure() {
    }
}
