/*
 * Stores a named collection through LitePal. Two collections are equal when their Name matches,
 * whatever their CollectionId.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class BusCollectionModel extends LitePalSupport {
    public String CollectionId;
    public String Name;

    @Override
    public boolean equals(Object o) {
        // The other object's Name must be non-null.
        return o instanceof BusCollectionModel && ((BusCollectionModel) o).Name.equals(this.Name);
    }

    public void clone(BusCollectionModel in) {
        this.CollectionId = in.CollectionId;
        this.Name = in.Name;
    }
}
