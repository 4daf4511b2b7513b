/*
 * Holds one bike station with live counts and distance, persisted through LitePal, and plugs it
 * into Google Maps marker clustering as a ClusterItem. getPosition, getTitle and getSnippet feed
 * the clustering library, and compareTo orders stations by distance so sorting puts the nearest
 * first.
 */
package eldevik.busplus.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import cz.msebera.android.httpclient.util.TextUtils;

import eldevik.busplus.LocaleUtils;

import org.litepal.crud.LitePalSupport;

public class BikeModel extends LitePalSupport implements ClusterItem, Comparable<BikeModel> {
    private String stationId;
    private String nameZh;
    private String nameEn;
    private String description;
    private String descriptionEn;
    private int area;
    private double latitude;
    private double longitude;
    private String lastUpdate;
    private int availableBikes;
    private int emptySpaces;
    /**
     * Set by callers and read within this class only by getDistance and compareTo.
     */
    private int distance;
    private boolean isV2;
    private boolean active;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj instanceof BikeModel) {
            // Matches on stationId and area only, so the same station with different names or
            // counts is equal; a null stationId on this object throws NullPointerException.
            return this.stationId.equals(((BikeModel) obj).stationId)
                    && this.area == ((BikeModel) obj).area;
        }

        return false;
    }

    public String getStationId() {
        return stationId;
    }

    public String getNameZh() {
        return nameZh;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getArea() {
        return area;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getAvailableBikes() {
        return availableBikes;
    }

    public int getEmptySpaces() {
        return emptySpaces;
    }

    public int getDistance() {
        return distance;
    }

    public boolean isV2() {
        return isV2;
    }

    public boolean isActive() {
        return active;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setAvailableBikes(int availableBikes) {
        this.availableBikes = availableBikes;
    }

    public void setEmptySpaces(int emptySpaces) {
        this.emptySpaces = emptySpaces;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setV2(boolean v2) {
        isV2 = v2;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public LatLng getPosition() {
        // Builds a new LatLng on each call from the stored coordinates.
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getTitle() {
        // A Chinese locale, or a null or empty nameEn, gives nameZh; otherwise nameEn. With an
        // English locale and nameEn "", the title falls back to nameZh.
        return LocaleUtils.isChinese() || TextUtils.isEmpty(nameEn) ? nameZh : nameEn;
    }

    @Override
    public String getSnippet() {
        // No snippet text is supplied for the marker.
        return null;
    }

    @Override
    public int compareTo(BikeModel model) {
        // Ascending by distance: 120 against 450 gives -330, so the 120 station sorts first; equal
        // distances give 0.
        return getDistance() - model.getDistance();
    }
}
