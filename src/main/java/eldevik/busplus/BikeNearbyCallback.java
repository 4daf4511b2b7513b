package eldevik.busplus;

import eldevik.busplus.models.BikeNearbyWidgetModel;

import java.util.List;

/**
 * The bike stations near a metro station, nearest first.
 */
public abstract class BikeNearbyCallback {
    /**
     * Empty defaults; a subclass overrides only the outcomes it handles.
     */
    public void onSuccess(List<BikeNearbyWidgetModel> success) {
    }

    public void onFailure() {
    }
}
