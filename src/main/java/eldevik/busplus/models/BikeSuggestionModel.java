/*
 * Stores a bike-station suggestion through LitePal. It compares by value so duplicates can be
 * spotted, and it copies another record's fields in place.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class BikeSuggestionModel extends LitePalSupport {
    public String station;
    public String description;
    public int area;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof BikeSuggestionModel) {
            // All three fields must match. This object's station and description must be non-null,
            // or a NullPointerException is thrown.
            return this.station.equals(((BikeSuggestionModel) o).station) &&
                    this.description.equals(((BikeSuggestionModel) o).description) &&
                    this.area == (((BikeSuggestionModel) o).area);
        }
        return false;
    }

    public void clone(BikeSuggestionModel in) {
        this.station = in.station;
        this.description = in.description;
        this.area = in.area;
    }
}
