package eldevik.busplus;

/**
 * One train coming to a metro station, as the backend answers it: when it comes (time: the
 * arriving text, minutes as "5分" or a clock time "HH:mm"), where it goes, and the line badges
 * (code and colour; branchCode is empty for a train of one line).
 */
public class TimetableEntry {
    /**
     * TrainApi.fetchMetroArrivals replaces a value equal to TrainApi.METRO_ARRIVING with
     * R.string.arriving, so after a fetch this holds the app's text, not the backend's.
     */
    public String time;
    public String destination;
    public String destinationEn;
    public String destinationId;
    public String originId;
    public String route;
    public String routeEn;
    public String lineCode;
    public int lineColor;
    public String branchCode;
    public int branchColor;

    public String getTime() {
        return time;
    }

    /**
     * time is the only field with a setter; fetchMetroArrivals writes the field directly.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getDestination() {
        return destination;
    }

    public String getDestinationEn() {
        return destinationEn;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getOriginId() {
        return originId;
    }

    public String getRoute() {
        return route;
    }

    public String getRouteEn() {
        return routeEn;
    }

    public String getLineCode() {
        return lineCode;
    }

    public int getLineColor() {
        return lineColor;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public int getBranchColor() {
        return branchColor;
    }
}
