package eldevik.busplus;

import java.util.ArrayList;
import java.util.List;

/**
 * An area's forecast from the backend: the coming periods, the first one now.
 */
public class WeatherForecast {
    /**
     * Starts as an empty list, not null, so a new forecast has zero periods.
     */
    public List<Item> items = new ArrayList<>();

    public static class Item {
        public String weather;
        public String description;
        public int maxTemperature;
        public int minTemperature;
        public int rainProbability;
    }
}
