package eldevik.busplus;

/**
 * The answer to TrainApi.openSession: the booking service's session cookie with the form's CSRF
 * token and its complete token, or a failure.
 */
public abstract class BaseSessionCallback {
    /**
     * Nothing here is abstract; a subclass overrides only the outcomes it handles.
     */
    public void onSessionReady(String cookie, String csrfToken, String completeToken) {
    }

    public void onFailure() {
    }
}
