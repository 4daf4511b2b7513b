package eldevik.busplus;

import eldevik.busplus.models.TrainModel;

import java.util.List;

/**
 * The answer to TrainApi.queryTrains: the trains between two stations, or a failure.
 */
public class TrainQueryCallback {

    /**
     * Not abstract; both outcomes default to doing nothing.
     */
    public void onSuccess(List<TrainModel> list) {
    }

    public void onFailure() {
    }
}
