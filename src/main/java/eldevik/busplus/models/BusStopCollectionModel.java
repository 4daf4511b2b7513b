/*
 * Stores one stop on one route through LitePal, with a collection id, display names in two
 * languages, a direction, an area, refresh state and coordinates. An entry is filled either by
 * copying another entry or from a TimelineStop plus route details. equals decides whether two
 * entries point at the same stop of the same route variant. NearestStopModel.stop and TerminiModel
 * extend this class, and BusStopWidgetModel copies from it.
 */
package eldevik.busplus.models;

import eldevik.busplus.AreaUtil;
import eldevik.busplus.TimelineStop;

import org.litepal.crud.LitePalSupport;

public class BusStopCollectionModel extends LitePalSupport {
    public String collectionId;
    public String routeID;
    public String stopID;
    public String time;
    public String routeName;
    public String routeNameEn;
    public String destination;
    public String destinationEn;
    public String stopName;
    public String stopNameEn;
    public String area;
    public int goBack;
    public boolean isV2;
    public boolean isScienceParkBusRoute;

    public int updateSec;
    public boolean updating;

    public double lat;
    public double lng;

    @Override
    public boolean equals(Object o) {
        // Identity is route, stop, area, direction and the two route flags. collectionId, names,
        // time and coordinates are ignored, so the same stop saved in two collections compares
        // equal. The other object's routeID, stopID and area must be non-null.
        return o instanceof BusStopCollectionModel &&
                ((BusStopCollectionModel) o).routeID.equals(this.routeID) &&
                ((BusStopCollectionModel) o).stopID.equals(this.stopID) &&
                ((BusStopCollectionModel) o).area.equals(this.area) &&
                ((BusStopCollectionModel) o).goBack == this.goBack &&
                ((BusStopCollectionModel) o).isV2 == this.isV2 &&
                ((BusStopCollectionModel) o).isScienceParkBusRoute == this.isScienceParkBusRoute;
    }

    /**
     * Copies every field except lat and lng, which keep their current values.
     */
    public void clone(BusStopCollectionModel in) {
        this.collectionId = in.collectionId;
        this.routeID = in.routeID;
        this.stopID = in.stopID;
        this.time = in.time;
        this.routeName = in.routeName;
        this.routeNameEn = in.routeNameEn;
        this.stopName = in.stopName;
        this.stopNameEn = in.stopNameEn;
        this.destination = in.destination;
        this.destinationEn = in.destinationEn;
        this.area = in.area;
        this.goBack = in.goBack;
        this.isV2 = in.isV2;
        this.updateSec = in.updateSec;
        this.updating = in.updating;
        this.isScienceParkBusRoute = in.isScienceParkBusRoute;
    }

    /**
     * Forwards to the full overload with routeNameEn and destinationEn set to null.
     */
    public void clone(TimelineStop stopInfo, String routeId, String routeName, String destination, String area, boolean isV2, boolean isScienceParkBusRoute) {
        clone(stopInfo, routeId, routeName, null, destination, null, area, isV2, isScienceParkBusRoute);
    }

    /**
     * Takes stop id, names and direction from the TimelineStop and everything else from the
     * arguments. collectionId, time, updateSec, updating, lat and lng are left untouched.
     */
    public void clone(TimelineStop stopInfo, String routeId, String routeName, String routeNameEn, String destination, String destinationEn, String area, boolean isV2, boolean isScienceParkBusRoute) {
        this.routeID = routeId;
        this.stopID = stopInfo.stopId;
        this.routeName = routeName;
        this.routeNameEn = routeNameEn;
        this.stopName = stopInfo.name;
        this.stopNameEn = stopInfo.nameEn;
        this.destination = destination;
        this.destinationEn = destinationEn;
        this.area = area;
        this.goBack = stopInfo.direction;
        // The stored value is true only when the caller's flag is set and AreaUtil.isV2Area
        // accepts the area. For example, isV2 true with an area that isV2Area rejects stores
        // false.
        this.isV2 = AreaUtil.isV2Area(area) && isV2;
        this.isScienceParkBusRoute = isScienceParkBusRoute;
    }
}
