package eldevik.busplus;

import java.util.List;

/**
 * A route's line as encoded polylines, one a part.
 */
public abstract class RouteShapeCallback {
    /**
     * Default handlers do nothing; override only the ones the caller needs.
     */
    public void onSuccess(List<String> shapes) {
    }

    public void onFailure() {
    }
}
