package eldevik.busplus;

/**
 * The outcome of a sign-up: done, the email already has an account, or another error.
 */
public class FacebookSignUpCallback {
    public void onSuccess() {
    }

    public void onDuplicate() {
    }

    public void onError() {
    }
}
