// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): an event that says whether its source is active.
package eldevik.busplus;

public class CameraEvent {
    public boolean active;
}
