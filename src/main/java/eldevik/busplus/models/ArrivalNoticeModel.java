/*
 * Stores one stop of a route together with its estimate and vehicle details as a LitePal record,
 * so instances can be saved and queried through LitePalSupport. The fields are read and written
 * only through plain getters and setters; clone copies the stop's identity from another instance
 * without touching the live values.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class ArrivalNoticeModel extends LitePalSupport {
    private String routeId;
    private String stopId;
    private String stopName;
    private String stopNameEn;
    private int area;
    private int direction;
    private int sequence;
    private double latitude;
    private double longitude;
    private int estimateTime;
    private String carPlateNumber;
    private int stopLocationId;
    private boolean isV2;
    private String stationId;

    /**
     * Copies route and stop ids, both names, direction, sequence, isV2 and area from model, which
     * must not be null; latitude, longitude, estimateTime, carPlateNumber, stopLocationId and
     * stationId keep this object's values. Cloning into a new object therefore yields the same
     * route, stop and direction but estimateTime 0, coordinates 0.0 and a null carPlateNumber
     * until they are set.
     */
    public void clone(ArrivalNoticeModel model) {
        routeId = model.routeId;
        stopId = model.stopId;
        stopName = model.stopName;
        stopNameEn = model.stopNameEn;
        direction = model.direction;
        sequence = model.sequence;
        isV2 = model.isV2;
        area = model.area;
    }

    public String getStopName() {
        return stopName;
    }

    public String getRouteId() {
        return routeId;
    }

    public int getArea() {
        return area;
    }

    public String getStopId() {
        return stopId;
    }

    public int getEstimateTime() {
        return estimateTime;
    }

    public String getStopNameEn() {
        return stopNameEn;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getDirection() {
        return direction;
    }

    public String getCarPlateNumber() {
        return carPlateNumber;
    }

    public int getStopLocationId() {
        return stopLocationId;
    }

    public boolean isV2() {
        return isV2;
    }

    public String getStationId() {
        return stationId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setEstimateTime(int estimateTime) {
        this.estimateTime = estimateTime;
    }

    public void setStopNameEn(String stopNameEn) {
        this.stopNameEn = stopNameEn;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCarPlateNumber(String carPlateNumber) {
        this.carPlateNumber = carPlateNumber;
    }

    public void setStopLocationId(int stopLocationId) {
        this.stopLocationId = stopLocationId;
    }

    public void setV2(boolean v2) {
        isV2 = v2;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
