package eldevik.busplus;

/**
 * A bus on a route's map: its plate, where it is, its heading, and when that position was
 * reported (ISO 8601 with the offset, "2024-05-06T08:03:20+08:00").
 */
public class StopData {
    public String plate;
    public double lat;
    public double lng;
    public float bearing;
    /**
     * The time is kept as the text received; nothing here parses it.
     */
    public String time;
}
