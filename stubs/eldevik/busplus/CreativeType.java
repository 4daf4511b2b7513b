// Stand-in for the IAB Open Measurement SDK (not served), as the ad SDK (com.dalvovel.net) and Mobile Ads carry it:
// the kind of creative.
package eldevik.busplus;

public enum CreativeType {
    NATIVE_DISPLAY
}
