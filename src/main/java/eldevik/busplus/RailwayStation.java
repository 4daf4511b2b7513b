package eldevik.busplus;

/**
 * One station of the railway as railway.json lists it: the railway's station code, its v4 id (the
 * id the booking form uses), names and position. areaName (TrainActivity) and key (RailwayActivity)
 * each hold the name of the area the station was read under.
 */
public class RailwayStation {
    public String stationId;
    /**
     * stationIdV4 is the id the booking form needs, while stationId is the railway's own code.
     */
    public String stationIdV4;
    public String stationName;
    public String stationNameEn;
    /**
     * latitude and longitude are primitives, so a station never given a position sits at 0.0, 0.0.
     */
    public double latitude;
    public double longitude;
    public String areaName;
    public String key;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationIdV4() {
        return stationIdV4;
    }

    public void setStationIdV4(String stationIdV4) {
        this.stationIdV4 = stationIdV4;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationNameEn() {
        return stationNameEn;
    }

    public void setStationNameEn(String stationNameEn) {
        this.stationNameEn = stationNameEn;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Takes over every field of the other station.
     */
    public void copyFrom(RailwayStation other) {
        // This changes the station in place, so every holder of this object sees the other
        // station. other must not be null.
        stationId = other.stationId;
        stationIdV4 = other.stationIdV4;
        stationName = other.stationName;
        stationNameEn = other.stationNameEn;
        latitude = other.latitude;
        longitude = other.longitude;
        areaName = other.areaName;
        key = other.key;
    }
}
