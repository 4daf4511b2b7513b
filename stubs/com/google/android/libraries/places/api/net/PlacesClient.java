// Part of the Places SDK stand-in (see Places): autocomplete and place details, answered from
// PlaceList instead of Google's servers.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.PlaceList;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

public class PlacesClient {

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (PlaceList.Entry entry : PlaceList.search(request.getQuery() == null ? "" : request.getQuery())) {
            predictions.add(new AutocompletePrediction(entry.id, entry.name, entry.name + ", " + entry.address));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        PlaceList.Entry entry = PlaceList.find(request.placeId);
        if (entry == null) {
            // Unknown ids fail with IllegalArgumentException, not the real client's ApiException.
            return Tasks.forException(new IllegalArgumentException("NOT_FOUND: " + request.placeId));
        }
        // All fields are filled, whichever were requested, unlike the real client.
        return Tasks.forResult(new FetchPlaceResponse(new Place(entry.id, entry.name, entry.address, entry.latLng)));
    }
}
