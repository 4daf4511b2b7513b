package eldevik.busplus;

/**
 * The answer to a runtime permission request: granted, denied, or denied for good (the system
 * will no longer ask, so the app shows its own rationale).
 */
public abstract class PermissionCallback {
    /**
     * Every method is empty, so a subclass overrides only the answers it needs.
     */
    public void onGranted() {
    }

    public void onDenied() {
    }

    public void onShowRationale() {
    }
}
