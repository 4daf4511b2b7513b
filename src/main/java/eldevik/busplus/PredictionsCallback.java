package eldevik.busplus;

import eldevik.busplus.models.PredictionModel;

import java.util.List;

/**
 * Places that match a typed query.
 */
public abstract class PredictionsCallback {
    public void onSuccess(List<PredictionModel> predictions) {
    }

    public void onFailure() {
    }
}
