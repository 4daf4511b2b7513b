/*
 * A bean of one arrival notice held on the server: the notice and request ids, the route, area and
 * direction, the stop and car, and a success flag.
 */
package eldevik.busplus;

/**
 * An on-bus arrival notice the server holds: the stop to be told of on one car.
 */
public class ArrivalNoticeResult {
    private String id;
    private String requestId;
    private String routeId;
    private int area;
    private int direction;
    private String stopId;
    private String title;
    private String carNumber;
    private boolean success;

    /**
     * Copies every field from result so this instance takes its values in place, and any reference
     * to it sees them without being replaced.
     */
    public void copyFrom(ArrivalNoticeResult result) {
        id = result.id;
        requestId = result.requestId;
        routeId = result.routeId;
        area = result.area;
        direction = result.direction;
        stopId = result.stopId;
        title = result.title;
        carNumber = result.carNumber;
        success = result.success;
    }

    /**
     * Returns the field id under the name getNoticeId.
     */
    public String getNoticeId() {
        return id;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRouteId() {
        return routeId;
    }

    public int getArea() {
        return area;
    }

    public int getDirection() {
        return direction;
    }

    public String getStopId() {
        return stopId;
    }

    public String getTitle() {
        return title;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public boolean isSuccess() {
        return success;
    }
}
