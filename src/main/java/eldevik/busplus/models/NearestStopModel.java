/*
 * Describes a stop near a position: its id, names, coordinates, distance and street-view state,
 * plus a list of stop entries. The nested stop type extends BusStopCollectionModel with collected
 * and searched flags, and it sorts flagged entries first.
 */
package eldevik.busplus.models;

import java.util.ArrayList;
import java.util.List;

public class NearestStopModel {
    public List<stop> stops = new ArrayList<>();
    public double longitude;
    public double latitude;
    public double distance;
    public String stopId;
    public String stopName;
    public String stopNameEn;
    public String streetViewUrl;
    public boolean loadStreetViewSucceeded;

    /**
     * Copies id, names, position and distance only. stops, streetViewUrl and
     * loadStreetViewSucceeded keep their current values.
     */
    public void clone(NearestStopModel in) {
        this.stopId = in.stopId;
        this.stopName = in.stopName;
        this.stopNameEn = in.stopNameEn;
        this.distance = in.distance;
        this.latitude = in.latitude;
        this.longitude = in.longitude;
    }

    public static class stop extends BusStopCollectionModel implements Comparable<stop> {
        public boolean isCollected;
        public boolean isRouteSearched;
        public BusRouteModel routeModel = new BusRouteModel();

        @Override
        public int compareTo(stop stop) {
            // Collected weighs 2 and searched weighs 1, so weights run from 0 to 3 and any
            // collected entry outranks any uncollected one. Subtracting local from target sorts in
            // descending order. For example, collected-and-searched (3) against searched-only (1)
            // gives 1 - 3 = -2, which places the first entry ahead.
            int localWeight = (this.isCollected ? 2 : 0) + (this.isRouteSearched ? 1 : 0);
            int targetWeight = (stop.isCollected ? 2 : 0) + (stop.isRouteSearched ? 1 : 0);

            // 最高
            return targetWeight - localWeight;
        }
    }
}
