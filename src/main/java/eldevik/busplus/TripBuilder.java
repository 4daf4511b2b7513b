/*
 * Builder for Trip messages with chainable mutators and read accessors over the Trip held in
 * instance. Each mutator first checks isBuilt, and if it is set, calls copyOnWrite and clears the
 * flag. It then delegates to a static Trip method and returns this. The getters read the current
 * instance directly, so they reflect every change made so far.
 */
package eldevik.busplus;

import java.util.Collections;
import java.util.List;

public final class TripBuilder extends GeneratedBuilder<Trip, TripBuilder> implements aj6 {
    /**
     * Both constructors start from Trip's default instance, and the EmptyHolder argument is not
     * used.
     */
    public TripBuilder() {
        super(Trip.getDefaultInstance());
    }

    public TripBuilder(EmptyHolder holder) {
        super(Trip.getDefaultInstance());
    }

    /**
     * Returns a read-only view of the instance's stops, so callers must add stops through addStop
     * rather than the returned list.
     */
    public final List<TripStop> getStopsList() {
        return Collections.unmodifiableList(((Trip) this.instance).getStopsList());
    }

    public final TripBuilder addStop(TripStop stop) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.addStop((Trip) this.instance, stop);
        return this;
    }

    public final String getTitle() {
        return ((Trip) this.instance).getTitle();
    }

    public final TripBuilder setTitle(String value) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.setTitle((Trip) this.instance, value);
        return this;
    }

    /**
     * Resets the title through Trip.clearTitle after the same copy check the setters use.
     */
    public final TripBuilder clearTitle() {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.clearTitle((Trip) this.instance);
        return this;
    }

    public final TripBuilder setType(TripType type) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.setType((Trip) this.instance, type);
        return this;
    }

    public final TripBuilder setMode(TripMode mode) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.setMode((Trip) this.instance, mode);
        return this;
    }

    /**
     * Adds every element of values in one call, after a single copy check instead of one per
     * element.
     */
    public final TripBuilder addAllTags(Iterable<String> values) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.addAllTags((Trip) this.instance, values);
        return this;
    }

    /**
     * Works like addAllTags but appends to the names list.
     */
    public final TripBuilder addAllNames(Iterable<String> values) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.addAllNames((Trip) this.instance, values);
        return this;
    }

    public final TripBuilder setCount(int value) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.setCount((Trip) this.instance, value);
        return this;
    }

    public final String getDescription() {
        return ((Trip) this.instance).getDescription();
    }

    public final TripBuilder setCode(String value) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.setCode((Trip) this.instance, value);
        return this;
    }

    public final TripBuilder setLabel(String value) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.setLabel((Trip) this.instance, value);
        return this;
    }

    public final TripBuilder setOptions(TripOptions value) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        Trip.setOptions((Trip) this.instance, value);
        return this;
    }
}
