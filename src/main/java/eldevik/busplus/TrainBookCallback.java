package eldevik.busplus;

import eldevik.busplus.models.TrainBookResultModel;

/**
 * The answer to TrainApi.submitBooking: the booked order, or the reason the railway refused it.
 * onBookingError is a failure whose outcome is unknown (no answer).
 */
public abstract class TrainBookCallback {
    /**
     * Every outcome has an empty default, so a subclass overrides only the ones it handles and any
     * other is dropped.
     */
    public void onSuccess(TrainBookResultModel result) {
    }

    public void onVerificationError() {
    }

    public void onBookingError() {
    }

    public void onNoTicket() {
    }

    public void onBanned(String message) {
    }

    public void onOverflow() {
    }

    public void onTimeout() {
    }

    public void onDeptDestError() {
    }
}
