/*
 * Declares one callback, onAdEvent, which takes no arguments and returns nothing.
 */
package eldevik.busplus;

public interface AdEventListener2 {
    void onAdEvent();
}
