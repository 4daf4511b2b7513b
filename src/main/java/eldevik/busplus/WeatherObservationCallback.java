/*
 * Delivers a WeatherObservation or a failure. Both handlers do nothing by default.
 */
package eldevik.busplus;

public abstract class WeatherObservationCallback {
    public void onResponse(WeatherObservation observation) {
    }

    public void onFailure() {
    }
}
