/*
 * Stores a departure and destination pair with an area through LitePal. Records are compared and
 * copied by their two endpoints.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class TerminiSuggestionModel extends LitePalSupport {
    public String area;
    public String departure;
    public String destination;

    @Override
    public boolean equals(Object o) {
        // Area is ignored. The other object's departure and destination must be non-null.
        return o instanceof TerminiSuggestionModel &&
                ((TerminiSuggestionModel) o).departure.equals(this.departure) &&
                ((TerminiSuggestionModel) o).destination.equals(this.destination);
    }

    /**
     * area is not copied and keeps its current value.
     */
    public void clone(TerminiSuggestionModel in) {
        this.departure = in.departure;
        this.destination = in.destination;
    }
}
