package eldevik.busplus;

import android.graphics.Bitmap;

/**
 * The answer to TrainApi.fetchCaptcha: the verification code's picture, or a failure.
 */
public abstract class CaptchaCallback {
    /**
     * Empty defaults: subclasses override the outcomes they need.
     */
    public void onSuccess(Bitmap bitmap) {
    }

    public void onFailure() {
    }
}
