// Stand-in for the IAB Open Measurement SDK (not served), as the ad SDK (com.dalvovel.net) and Mobile Ads carry it:
// when an impression counts.
package eldevik.busplus;

public enum ImpressionType {
    VIEWABLE
}
