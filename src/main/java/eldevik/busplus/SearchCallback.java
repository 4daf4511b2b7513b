package eldevik.busplus;

import eldevik.busplus.models.BikeModel;

import java.util.List;

/**
 * Bike stations found by a search, nearest first.
 */
public abstract class SearchCallback {
    /**
     * Both methods do nothing by default, so a caller overrides only the ones it needs.
     */
    public void onSuccess(List<BikeModel> list) {
    }

    public void onFailure() {
    }
}
