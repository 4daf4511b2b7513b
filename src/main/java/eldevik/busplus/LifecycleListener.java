/*
 * Pair of callbacks that some owner calls when it starts and when it stops.
 */
package eldevik.busplus;

public interface LifecycleListener {
    public void onStart();

    public void onStop();
}
