package eldevik.busplus;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The app's client of its backend's transit directions: routes between two places (each given
 * as "lat,lng", "place_id:<id>" or a text), leaving at a time or arriving by one (0: now).
 */
public class DirectionsApi {

    public static void getDirections(Context context, String origin, String destination, long departureTime,
                                     long arrivalTime, final DirectionsCallback callback) {
        // Parameters go as name/value pairs, and a time of 0 goes as 0. A failure reaches the
        // callback without detail.
        TrainApi.get(TrainApi.url("directions", "origin", origin, "destination", destination,
                        "departureTime", departureTime, "arrivalTime", arrivalTime),
                new TypeToken<List<RouteInfo>>() {}.getType(),
                (List<MapPolyline> routes) -> callback.onSuccess(routes), callback::onFailure);
    }
}
