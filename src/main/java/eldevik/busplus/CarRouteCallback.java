package eldevik.busplus;

import eldevik.busplus.models.BusRouteModel;

/**
 * The route a car (a bus found over Bluetooth LE) runs on now.
 */
public class CarRouteCallback {
    /**
     * Does nothing by default; a subclass overrides it to use the route.
     */
    public void onRoute(BusRouteModel route) {
    }
}
