/*
 * A plain bean of one railway area: its local and English names and the id of the station its
 * picker selects first.
 */
package eldevik.busplus;

/**
 * An area of railway.json: its names and the station its picker preselects.
 */
public class AreaModel {
    public String areaName;
    public String areaNameEn;
    public String defaultStationId;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaNameEn() {
        return areaNameEn;
    }

    public void setAreaNameEn(String areaNameEn) {
        this.areaNameEn = areaNameEn;
    }

    public String getDefaultStationId() {
        return defaultStationId;
    }

    public void setDefaultStationId(String defaultStationId) {
        this.defaultStationId = defaultStationId;
    }
}
