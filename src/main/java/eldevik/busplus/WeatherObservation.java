package eldevik.busplus;

/**
 * What an area's weather station measures now; the temperature in degrees Celsius, as text.
 */
public class WeatherObservation {
    /**
     * Held as text as received; this class does no parsing.
     */
    public String temperature;
}
