package eldevik.busplus;

import java.util.ArrayList;
import java.util.List;

/**
 * One stop of a route's timeline: where it is, the estimate there, and the buses standing at it
 * (cars) or on the way from it to the next stop (passingCars). Lists sort by sequence.
 */
public class TimelineStop implements Comparable<TimelineStop> {
    public String stopId;
    public String name;
    public String nameEn;
    public double lat;
    public double lng;
    public int sequence;
    public int direction;
    /**
     * Minutes until the next bus; -1 not yet departed, -2 traffic control, -3 service ended, -4 not
     * in service.
     */
    public int estimate;
    /**
     * The arrival text: "進站中", "將到站", "5分", "末班已過", or the clock time of the first bus.
     */
    public String statusText;
    public boolean segment;
    public boolean bufferZone;
    public boolean bufferStart;
    public boolean bufferEnd;
    /**
     * Both lists start empty rather than null.
     */
    public List<TimelineItem> cars = new ArrayList<>();
    public List<TimelineItem> passingCars = new ArrayList<>();

    @Override
    public int compareTo(TimelineStop other) {
        // Ascending by sequence alone; two stops with the same sequence compare as equal.
        return Integer.compare(sequence, other.sequence);
    }

    /**
     * A bus: its plate, and whether it is a low-floor bus (drawn with an icon).
     */
    public static class TimelineItem {
        public String carNo;
        public boolean hasIcon;
    }
}
