/*
 * Ties together the icon, title, content, area and divider of one suggestion row so an adapter can
 * set them without fresh lookups. bind searches the root's tree for the five ids in turn, stops at
 * the first that yields null and throws with that id's resource name. Otherwise it casts the root
 * to LinearLayout and builds the holder, and getRoot returns that root.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * The views of R.layout.item_search_bar_result, a row of Home's suggestion list.
 */
public final class ItemSearchBarResultBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView contentView;

    @NonNull
    public final TextView areaView;

    @NonNull
    public final View divider;

    public ItemSearchBarResultBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView iconView,
            @NonNull TextView titleView,
            @NonNull TextView contentView,
            @NonNull TextView areaView,
            @NonNull View divider) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.titleView = titleView;
        this.contentView = contentView;
        this.areaView = areaView;
        this.divider = divider;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSearchBarResultBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup assigns id before searching, so a break leaves the failing id ready for the
        // message; with a missing textView_area, the exception reports that entry and view_divider
        // is never looked up.
        missingId: {
            id = R.id.imageView_icon;
            ImageView iconView = rootView.findViewById(id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.textView_title;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.textView_content;
            TextView contentView = rootView.findViewById(id);
            if (contentView == null) {
                break missingId;
            }

            id = R.id.textView_area;
            TextView areaView = rootView.findViewById(id);
            if (areaView == null) {
                break missingId;
            }

            id = R.id.view_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or the cast throws before any holder exists.
            return new ItemSearchBarResultBinding((LinearLayout) rootView, iconView, titleView, contentView, areaView, divider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
