package eldevik.busplus;

/**
 * The name of a bike station's lending system, shown before the station's name.
 */
public class BikeFormatUtil {

    /**
     * Tainan (area 8) lends T-Bikes; the other areas YouBikes, whose second-generation stations
     * are YouBike 2.0.
     */
    public static String format(int area, boolean isV2) {
        if (area == 8) {
            return "T-Bike";
        }
        return isV2 ? "YouBike 2.0" : "YouBike";
    }
}
