package eldevik.busplus;

/**
 * One area section of a route search's results, shown as a filter tag.
 */
public class RouteFilter {
    /**
     * Plain public fields with no checks; either stays null until assigned.
     */
    public String areaId;
    public String areaName;
}
