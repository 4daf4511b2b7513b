package eldevik.busplus;

import eldevik.busplus.models.BusStopCollectionModel;

/**
 * Hears that FavoriteUtil saved a stop into a collection (not called for a duplicate).
 */
public interface CollectListener {

    void onCollected(BusStopCollectionModel stopCollectionModel);
}
