/*
 * A LitePal record holding a route's area, names in two languages, a long timestamp and an int
 * type. It is exposed only through plain getters and setters and has no equals or copy method.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class RouteChangedModel extends LitePalSupport {
    private int area;
    private String routeName;
    private String routeNameEn;
    /**
     * This is a long, so values beyond the int range fit.
     */
    private long timestamp;
    private int type;

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteNameEn() {
        return routeNameEn;
    }

    public void setRouteNameEn(String routeNameEn) {
        this.routeNameEn = routeNameEn;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
