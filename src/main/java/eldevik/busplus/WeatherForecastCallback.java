/*
 * Delivers a WeatherForecast or a failure. Both handlers do nothing by default.
 */
package eldevik.busplus;

public abstract class WeatherForecastCallback {
    public void onResponse(WeatherForecast forecast) {
    }

    public void onFailure() {
    }
}
