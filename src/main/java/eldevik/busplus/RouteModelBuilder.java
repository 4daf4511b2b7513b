/*
 * Builds RouteModel messages: getters read straight from the builder's current instance, and
 * setters change it through RouteModel's static methods and return the builder for chaining.
 * Before any change, each setter checks isBuilt and, if it is set, calls copyOnWrite() and clears
 * the flag, so later edits go to the copy rather than an instance that build() already returned.
 */
package eldevik.busplus;

public final class RouteModelBuilder extends GeneratedBuilder<RouteModel, RouteModelBuilder> implements MessageOrBuilder {

    public RouteModelBuilder() {
        super(RouteModel.getDefaultInstance());
    }

    /**
     * The getters return the current instance's values, so they reflect every setter call made so
     * far.
     */
    public final Location2 getLocation() {
        return ((RouteModel) this.instance).getLocation();
    }

    /**
     * The given LocationBuilder is built when this is called, and the resulting Location2 is
     * stored; setSchedule does the same with a ScheduleBuilder.
     */
    public final RouteModelBuilder setLocation(LocationBuilder locationBuilder) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        RouteModel.setLocation((RouteModel) this.instance, (Location2) locationBuilder.build());
        return this;
    }

    public final Schedule getSchedule() {
        return ((RouteModel) this.instance).getSchedule();
    }

    public final RouteModelBuilder setSchedule(ScheduleBuilder scheduleBuilder) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        RouteModel.setSchedule((RouteModel) this.instance, (Schedule) scheduleBuilder.build());
        return this;
    }

    /**
     * Unlike setLocation and setSchedule, this setter and the stops and ticket setters take
     * finished values rather than builders.
     */
    public final RouteModelBuilder setPrices(Prices prices) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        RouteModel.setPrices((RouteModel) this.instance, prices);
        return this;
    }

    public final RouteModelBuilder setStops(Stops stops) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        RouteModel.setStops((RouteModel) this.instance, stops);
        return this;
    }

    public final RouteModelBuilder setTicket(AdInfo adInfo) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        RouteModel.setTicket((RouteModel) this.instance, adInfo);
        return this;
    }

    public final String getName() {
        return ((RouteModel) this.instance).getName();
    }

    public final RouteModelBuilder setName(String str) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        RouteModel.setName((RouteModel) this.instance, str);
        return this;
    }

    /**
     * The ids are added to those already present; clearId below removes them through
     * RouteModel.clearId.
     */
    public final RouteModelBuilder addAllIds(Iterable<? extends Long> iterable) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        RouteModel.addAllIds((RouteModel) this.instance, iterable);
        return this;
    }

    public final RouteModelBuilder clearId() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        RouteModel.clearId((RouteModel) this.instance);
        return this;
    }

    /**
     * The marker argument is ignored; this starts from the default instance, the same as the
     * no-argument constructor.
     */
    public RouteModelBuilder(BuilderMarker marker) {
        super(RouteModel.getDefaultInstance());
    }
}
