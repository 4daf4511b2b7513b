// Stand-in for the IAB Open Measurement SDK (not served), as the ad SDK (com.dalvovel.net) and Mobile Ads carry it:
// who reports a session's events.
package eldevik.busplus;

public enum Owner {
    NATIVE, NONE
}
