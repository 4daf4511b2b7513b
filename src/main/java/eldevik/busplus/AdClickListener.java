/*
 * Callback interface with one no-argument method, onAdClicked, for implementers to react to.
 */
package eldevik.busplus;

public interface AdClickListener {
    void onAdClicked();
}
