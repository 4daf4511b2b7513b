/*
 * Carries a count or a failure; both handlers do nothing unless overridden.
 */
package eldevik.busplus;

public abstract class RouteCountCallback {
    public void onSuccess(int count) {
    }

    public void onFailure() {
    }
}
