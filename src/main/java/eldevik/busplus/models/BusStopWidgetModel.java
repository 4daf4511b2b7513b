/*
 * Stores a stop-on-route entry through LitePal, with the same display fields as
 * BusStopCollectionModel but no collection id, refresh state or coordinates. An entry can be
 * filled from another widget entry or from a collection entry. equals matches entries that name
 * the same stop on the same route variant.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class BusStopWidgetModel extends LitePalSupport {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike BusStopCollectionModel.equals, area is not compared, so entries that differ only
        // in area are equal. This object's routeID and stopID must be non-null.
        return o instanceof BusStopWidgetModel &&
                this.routeID.equals(((BusStopWidgetModel) o).routeID) &&
                this.stopID.equals(((BusStopWidgetModel) o).stopID) &&
                ((BusStopWidgetModel) o).goBack == this.goBack &&
                ((BusStopWidgetModel) o).isV2 == this.isV2 &&
                ((BusStopWidgetModel) o).isScienceParkBusRoute == this.isScienceParkBusRoute;
    }

    /**
     * Both clone overloads copy the same thirteen fields, which are every field this class
     * declares.
     */
    public void clone(BusStopWidgetModel in) {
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
        this.isScienceParkBusRoute = in.isScienceParkBusRoute;
    }

    /**
     * The source's collectionId, updateSec, updating, lat and lng have no counterpart here and are
     * dropped.
     */
    public void clone(BusStopCollectionModel in) {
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
        this.isScienceParkBusRoute = in.isScienceParkBusRoute;
    }
}
