/*
 * Stores a metro suggestion through LitePal: names in two languages, a list of id strings, a list
 * of integer positions and an area. The lists are created once per object, and their getters hand
 * them out directly, so callers change them in place. clone refills the lists rather than
 * replacing them.
 */
package eldevik.busplus.models;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class MetroPredictionModel extends LitePalSupport {
    private String name;
    private String nameEn;

    private List<String> ids = new ArrayList<>();
    private List<Integer> position = new ArrayList<>();

    /**
     * Rows saved without an area read back as 0 through this column default.
     */
    @Column(defaultValue = "0")
    private int area;

    /**
     * The lists are cleared and refilled, so references taken from getIds or getPosition stay
     * valid and see the new contents. area is not copied.
     */
    public void clone(MetroPredictionModel in) {
        this.name = in.name;
        this.nameEn = in.nameEn;
        this.ids.clear();
        this.ids.addAll(in.ids);
        this.position.clear();
        this.position.addAll(in.position);
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses name alone, and this object's name must be non-null.
        return o instanceof MetroPredictionModel &&
                this.name.equals(((MetroPredictionModel) o).name);
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<Integer> getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }
}
