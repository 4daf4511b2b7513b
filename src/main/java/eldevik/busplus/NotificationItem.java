package eldevik.busplus;

/**
 * One arrival reminder as the server lists it: the stop and route it watches, how many minutes
 * ahead it pushes, and its optional time window (beginDate, endDate in the backend's time format).
 * destination is filled in from the local route.
 */
public class NotificationItem {
    public String id;
    public int area;
    public String routeId;
    public String routeName;
    public String stopId;
    public String stopName;
    /**
     * Empty rather than null until it is filled in from the local route.
     */
    public String destination = "";
    public int goBack;
    public int notifyInterval;
    public String beginDate;
    public String endDate;
}
