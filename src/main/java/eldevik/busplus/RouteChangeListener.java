/*
 * Abstract callback that receives the list of RouteChangedModel entries reported as changed.
 */
package eldevik.busplus;

import eldevik.busplus.models.RouteChangedModel;

import java.util.List;

public abstract class RouteChangeListener {

    public abstract void onRoutesChanged(List<RouteChangedModel> changedRoutes);
}
