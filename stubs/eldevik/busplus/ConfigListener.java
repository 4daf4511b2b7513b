// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a listener told when an adapter's state changes.
package eldevik.busplus;

public interface ConfigListener {
    void onEvent(CameraEvent event);
}
