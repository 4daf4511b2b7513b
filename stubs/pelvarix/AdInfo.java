// Stand-in for the Vpon ad SDK's internal ad description, read from the ad server's answer (not
// served here).
package pelvarix;

public class AdInfo {
    public long timestamp;
    public int refreshSecond;
    public String adUrl;
    public String impUrl;
    public String clickUrl;
    public String visibleUrl;
    public boolean appDetectionOn;
    public String appDetectionUrl;
    public String appDetectionMeth;
    public String appDetectionBlockList;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRefreshSecond(int refreshSecond) {
        this.refreshSecond = refreshSecond;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setImpUrl(String impUrl) {
        this.impUrl = impUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setVisibleUrl(String visibleUrl) {
        this.visibleUrl = visibleUrl;
    }

    public void setAppDetectionOn(boolean appDetectionOn) {
        this.appDetectionOn = appDetectionOn;
    }

    public void setAppDetectionUrl(String appDetectionUrl) {
        this.appDetectionUrl = appDetectionUrl;
    }

    public void setAppDetectionMeth(String appDetectionMeth) {
        this.appDetectionMeth = appDetectionMeth;
    }

    public void setAppDetectionBlockList(String appDetectionBlockList) {
        this.appDetectionBlockList = appDetectionBlockList;
    }
}
