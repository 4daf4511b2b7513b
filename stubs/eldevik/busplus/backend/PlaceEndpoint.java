// Part of the stand-in for the app's backend (see BackendServer): its place search, for the
// address screen (places/autocomplete) and the stop map's search (places/search, with coordinates),
// over the same small place list as the Places SDK stand-in.
package eldevik.busplus.backend;

import com.google.android.libraries.places.api.PlaceList;

import eldevik.busplus.models.PredictionModel;

import java.util.ArrayList;
import java.util.List;

public class PlaceEndpoint extends Endpoint {

    public PlaceEndpoint(BackendServer server) {
        super(server);
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/places/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        boolean withCoordinates = request.path.equals("/v2/places/search");
        if (!withCoordinates && !request.path.equals("/v2/places/autocomplete")) {
            request.notFound();
            return;
        }
        List<PredictionModel> predictions = new ArrayList<>();
        for (PlaceList.Entry entry : PlaceList.search(request.param("query"))) {
            PredictionModel prediction = new PredictionModel();
            prediction.place_id = entry.id;
            prediction.name = entry.name;
            prediction.description = entry.address;
            if (withCoordinates) {
                prediction.lat = entry.latLng.latitude;
                prediction.lng = entry.latLng.longitude;
            }
            predictions.add(prediction);
        }
        request.json(predictions);
    }
}
