package eldevik.busplus;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import eldevik.busplus.libs.ExpandIconView;

/**
 * The header of a section of the railway screen (item_railway_section): its title and the arrow that folds it.
 */
public final class SectionItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ExpandIconView expandIcon;

    public SectionItemBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout headerLayout,
            @NonNull TextView titleText,
            @NonNull ExpandIconView expandIcon) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.expandIcon = expandIcon;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static SectionItemBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when a lookup fails it still holds that view's id for
        // the message below.
        int id = R.id.layout_header;
        LinearLayout headerLayout = rootView.findViewById(id);
        if (headerLayout != null) {
            id = R.id.textView_title;
            TextView titleText = rootView.findViewById(id);
            if (titleText != null) {
                id = R.id.expandIcon;
                ExpandIconView expandIcon = rootView.findViewById(id);
                if (expandIcon != null) {
                    // The root itself must be a LinearLayout; any other root fails here with a
                    // ClassCastException rather than with the message below.
                    return new SectionItemBinding((LinearLayout) rootView, headerLayout, titleText, expandIcon);
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the int id into the full
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
