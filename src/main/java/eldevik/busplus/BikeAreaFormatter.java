package eldevik.busplus;

/**
 * The public-bike system of a bus area, as a search result shows it beside the station: YouBike in
 * the north (second-generation stations as YouBike 2.0), iBike in Taichung, T-Bike in Tainan,
 * CityBike in Kaohsiung.
 */
public class BikeAreaFormatter {
    public static String format(int area, boolean isV2) {
        switch (area) {
            case 4:
                return "iBike";
            case 6:
                return "CityBike";
            case 8:
                return "T-Bike";
            // Every other area, including ones without bikes in BikeArea, falls back to YouBike;
            // isV2 matters only here.
            default:
                return isV2 ? "YouBike 2.0" : "YouBike";
        }
    }
}
