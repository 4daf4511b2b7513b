// Stand-in for the IAB Open Measurement SDK (not served), as the ad SDK (com.dalvovel.net) and Mobile Ads carry it:
// the integration partner's name and version.
package eldevik.busplus;

public final class Partner {
    public final String name;
    public final String version;

    public Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * A null or empty name or version passes here, unlike the Open Measurement SDK, which rejects
     * it with IllegalArgumentException.
     */
    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }
}
