/*
 * Keeps one bike station entry as a LitePal record, with the same shape as the collection record
 * plus a distance field. Identity and position come in through the two clone overloads, while
 * distance, counts, update times and the active and updating flags are set one by one; equals
 * matches by station id, Chinese name and area.
 */
package eldevik.busplus.models;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class BikeNearbyWidgetModel extends LitePalSupport {
    private String collectionId;
    private String stationId;
    private String nameZh;
    private String nameEn;
    private String description;
    private String descriptionEn;
    private int area;
    /**
     * Not copied by either clone overload, so it must be set on its own after cloning.
     */
    private int distance;
    private double latitude;
    private double longitude;
    private String lastUpdate;
    private int updateSec;
    private int availableBikes;
    private int emptySpaces;
    /**
     * Ignored by LitePal, so isV2 is never written to the table and reads back as false.
     */
    @Column(ignore = true)
    private boolean isV2;
    private boolean active;
    private boolean updating;

    /**
     * Takes identity and position from a BikeModel; its distance, lastUpdate, counts and flags are
     * not carried over even though BikeModel has them.
     */
    public void clone(BikeModel model) {
        stationId = model.getStationId();
        nameZh = model.getNameZh();
        nameEn = model.getNameEn();
        description = model.getDescription();
        descriptionEn = model.getDescriptionEn();
        latitude = model.getLatitude();
        longitude = model.getLongitude();
        area = model.getArea();
    }

    /**
     * Adds collectionId to the BikeModel copy; distance, counts, updateSec and the flags keep this
     * instance's values.
     */
    public void clone(BikeNearbyWidgetModel model) {
        collectionId = model.getCollectionId();
        stationId = model.getStationId();
        nameZh = model.getNameZh();
        nameEn = model.getNameEn();
        description = model.getDescription();
        descriptionEn = model.getDescriptionEn();
        latitude = model.getLatitude();
        longitude = model.getLongitude();
        area = model.getArea();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj instanceof BikeNearbyWidgetModel) {
            // This object's stationId and nameZh must be non-null or a NullPointerException is
            // thrown; two entries for station 12 with the same nameZh but area 1 and area 2 are
            // not equal.
            return this.stationId.equals(((BikeNearbyWidgetModel) obj).stationId)
                    && this.nameZh.equals(((BikeNearbyWidgetModel) obj).nameZh)
                    && this.area == ((BikeNearbyWidgetModel) obj).area;
        }

        // Objects of any other class, even a BikeCollectionModel with equal fields, are never
        // equal.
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

    public int getDistance() {
        return distance;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getUpdateSec() {
        return updateSec;
    }

    public int getAvailableBikes() {
        return availableBikes;
    }

    public int getEmptySpaces() {
        return emptySpaces;
    }

    public boolean isV2() {
        return isV2;
    }

    public boolean isActive() {
        return active;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public boolean isUpdating() {
        return updating;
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

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setUpdateSec(int updateSec) {
        this.updateSec = updateSec;
    }

    public void setAvailableBikes(int availableBikes) {
        this.availableBikes = availableBikes;
    }

    public void setEmptySpaces(int emptySpaces) {
        this.emptySpaces = emptySpaces;
    }

    public void setV2(boolean v2) {
        isV2 = v2;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }
}
