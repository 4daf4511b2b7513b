package eldevik.busplus;

import eldevik.busplus.models.BusRouteModel;

/**
 * Receives a route looked up in the local database; a route that is not found arrives as null.
 */
public abstract class RouteCallback {

    public abstract void onRouteLoaded(BusRouteModel route);

    /**
     * Not-found reaches onRouteLoaded as null unless a subclass overrides this.
     */
    public void onNotFound() {
        onRouteLoaded(null);
    }
}
