/*
 * Finds the widget preview's views inside an inflated fragment_bus_widget layout and keeps them as
 * final fields. inflate builds the view tree and passes its root to bind. bind looks up the
 * required ids in a fixed order and either constructs the binding or throws on the first id it
 * cannot find.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The bus widget's preview (fragment_bus_widget): its header and its grid of cells.
 */
public final class FragmentBusWidgetBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final View viewHeader;

    @NonNull
    public final ImageView imageViewIcon;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final TextView textViewUpdateTime;

    @NonNull
    public final ImageView imageViewRefresh;

    @NonNull
    public final View viewDivider;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Stores the views as given, with no lookup or check of its own; bind is the path that
     * verifies them.
     */
    public FragmentBusWidgetBinding(@NonNull LinearLayout rootView, @NonNull View viewHeader, @NonNull ImageView imageViewIcon, @NonNull TextView textViewTitle, @NonNull TextView textViewUpdateTime, @NonNull ImageView imageViewRefresh, @NonNull View viewDivider, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.viewHeader = viewHeader;
        this.imageViewIcon = imageViewIcon;
        this.textViewTitle = textViewTitle;
        this.textViewUpdateTime = textViewUpdateTime;
        this.imageViewRefresh = imageViewRefresh;
        this.viewDivider = viewDivider;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBusWidgetBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the layout's own root rather than the parent, and
        // attaching is then done by hand, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_bus_widget, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBusWidgetBinding bind(@NonNull View rootView) {
        // Keeps the id being looked up, so after a break it names the view that was missing.
        int id;
        missingId: {
            id = R.id.view_header;
            View viewHeader = rootView.findViewById(id);
            if (viewHeader == null) {
                break missingId;
            }
            id = R.id.imageView_icon;
            ImageView imageViewIcon = rootView.findViewById(id);
            if (imageViewIcon == null) {
                break missingId;
            }
            // The title field comes from the textView_widget id, and viewDivider below from
            // view_split; the field names do not match the ids.
            id = R.id.textView_widget;
            TextView textViewTitle = rootView.findViewById(id);
            if (textViewTitle == null) {
                break missingId;
            }
            id = R.id.textView_updateTime;
            TextView textViewUpdateTime = rootView.findViewById(id);
            if (textViewUpdateTime == null) {
                break missingId;
            }
            id = R.id.imageView_refresh;
            ImageView imageViewRefresh = rootView.findViewById(id);
            if (imageViewRefresh == null) {
                break missingId;
            }
            id = R.id.view_split;
            View viewDivider = rootView.findViewById(id);
            if (viewDivider == null) {
                break missingId;
            }
            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }
            // Reached only when every lookup succeeded; the root is cast to LinearLayout, so a
            // layout whose root is another type fails here with ClassCastException.
            return new FragmentBusWidgetBinding((LinearLayout) rootView, viewHeader, imageViewIcon, textViewTitle, textViewUpdateTime, imageViewRefresh, viewDivider, recyclerView);
        }
        // For example, if view_header is found but imageView_icon is not, id still holds
        // R.id.imageView_icon and the message ends with that id's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
