package eldevik.busplus;

import org.json.JSONArray;

/**
 * The route list: a JSON array of routes in the route-list API's form.
 */
public abstract class RoutesCallback {
    /**
     * Default does nothing; an unoverridden callback discards the array.
     */
    public void onSuccess(JSONArray routes) {
    }

    public void onFailure() {
    }
}
