package eldevik.busplus;

/**
 * A stop of a route in one direction, as a stop collection is made from it.
 */
public class StopInfo {
    public String stopId;
    public String stopName;
    public String stopNameEn;
    public int goBack;
}
