package eldevik.busplus;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A line through points as the GeoJSON that the route overlay draws: one LineString feature (the
 * same form the backend's route shapes come in). Fewer than two points give an empty text.
 */
public class PolylineEncoder {
    public static String encode(List<LatLng> points) {
        // Null or a single point gives "", since a LineString needs two positions.
        if (points == null || points.size() < 2) {
            return "";
        }
        try {
            JSONArray coordinates = new JSONArray();
            for (LatLng point : points) {
                // GeoJSON puts longitude first. For example, points (59.9, 10.7) and (60.0, 10.8)
                // give coordinates [[10.7,59.9],[10.8,60.0]].
                coordinates.put(new JSONArray().put(point.longitude).put(point.latitude));
            }
            JSONObject geometry = new JSONObject().put("type", "LineString").put("coordinates", coordinates);
            JSONObject feature = new JSONObject().put("type", "Feature").put("properties", new JSONObject())
                    .put("geometry", geometry);
            return new JSONObject().put("type", "FeatureCollection")
                    .put("features", new JSONArray().put(feature)).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
