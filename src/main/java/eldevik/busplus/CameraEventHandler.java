/*
 * Resizes the host's target to the width and height of each camera event's bounds.
 */
package eldevik.busplus;

public final class CameraEventHandler implements ConfigListener {

    public final AdWebViewInterface host;

    @Override
    public final void onCameraChanged(CameraEvent cameraEvent) {
        // Width is right minus left, so left 10 and right 110 give 100.
        host.getTarget()
        .setSize(cameraEvent.bounds.right - cameraEvent.bounds.left, cameraEvent.bounds.bottom - cameraEvent.bounds.top, false);
    }

    public CameraEventHandler(AdWebViewInterface host) {
        this.host = host;
    }
}
