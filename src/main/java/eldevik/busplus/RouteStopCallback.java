package eldevik.busplus;

import java.util.List;

/**
 * The buses of a route: data and titles (their plates) are index-parallel.
 */
public abstract class RouteStopCallback {
    /**
     * data.get(i) belongs to titles.get(i), so both lists have one length.
     */
    public void onLoaded(List<StopData> data, List<String> titles) {
    }

    public void onError() {
    }
}
