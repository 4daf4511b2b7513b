/*
 * Stores GeoJSON text through LitePal for a route id, direction and area, together with a version
 * number and a timestamp. Every field is reached through plain getters and setters.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class RouteGeoJsonModel extends LitePalSupport {
    private String routeId;
    private int direction;
    private int version;
    /**
     * The whole GeoJSON document is held as a single string column.
     */
    private String geoJson;
    private int area;
    private long timestamp;

    /**
     * Copies only version and geoJson. routeId, direction, area and timestamp keep their current
     * values, so this object takes another's shape and version while keeping its own key fields.
     */
    public void clone(RouteGeoJsonModel in) {
        this.version = in.version;
        this.geoJson = in.geoJson;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public void setGeoJson(String geoJson) {
        this.geoJson = geoJson;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
