package eldevik.busplus;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One transit route between two places, as DirectionsApi answers it: its line (the polyline),
 * title, fare, duration and its steps (walking or riding a line), each drawn on the map from its
 * encoded polyline.
 */
public class RouteInfo extends MapPolyline {
    public String title;
    public String subtitle;
    public Label label;
    public String duration;
    public String startAddress;
    public String endAddress;
    public LatLng destination;
    /**
     * Starts as an empty list, so steps can be added without a null check.
     */
    public List<RouteStep> steps = new ArrayList<>();

    /**
     * The fare: its kind and the amount.
     */
    public static class Label {
        public String text;
        /**
         * The amount as a whole number; a fractional fare cannot be held here.
         */
        public int count;
    }

    public static class RouteStep {
        /**
         * "WALKING" or "TRANSIT".
         */
        public String travelMode;
        /**
         * For a transit step: "BUS", "SUBWAY", "HEAVY_RAIL", ...
         */
        public String vehicleType;
        public String lineName;
        public String lineId;
        public String lineColor;
        public String lineHeadsign;
        public String exitNumber;
        public String htmlInstructions;
        public String departureStop;
        public String arrivalStop;
        public String durationText;
        /**
         * Encoded polyline of this step alone, drawn apart from the route's own line.
         */
        public String polyline;
        public LatLng startLocation;
        public LatLng endLocation;
    }
}
