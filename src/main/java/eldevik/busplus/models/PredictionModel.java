/*
 * Stores a place suggestion through LitePal with a place id, name, description and coordinates.
 * Entries are compared to find duplicates and copied field by field.
 */
package eldevik.busplus.models;

import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

public class PredictionModel extends LitePalSupport {
    public String place_id;
    public String name;
    public String description;

    public double lat;
    public double lng;

    @Override
    public boolean equals(Object o) {
        // Coordinates play no part in equality. The other object's name and description must be
        // non-null.
        return o instanceof PredictionModel &&
                (TextUtils.isEmpty(((PredictionModel) o).place_id) && TextUtils.isEmpty(((PredictionModel) o).place_id) ||
                        ((PredictionModel) o).place_id.equals(this.place_id)) &&
                ((PredictionModel) o).name.equals(this.name) &&
                ((PredictionModel) o).description.equals(this.description);
    }

    /**
     * Copies all five fields, coordinates included.
     */
    public void clone(PredictionModel in) {
        place_id = in.place_id;
        name = in.name;
        description = in.description;
        lat = in.lat;
        lng = in.lng;
    }
}
