// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a playback listener that AdMeasurementBridge takes; no member of it is called here.
package eldevik.busplus;

public interface PlaybackCallback {
}
