/*
 * Holds the widget-settings fragment's views with their LinearLayout root. inflate builds
 * fragment_widget_setting and hands the root to bind. bind looks up the two hints, their dividers
 * and the stop list in order, and builds the binding only when all five exist.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The widget settings (fragment_widget_setting): the hints, then the stops to pick from.
 */
public final class WidgetSettingFragmentBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView hint;

    @NonNull
    public final View hintDivider;

    @NonNull
    public final TextView adsHint;

    @NonNull
    public final View adsHintDivider;

    @NonNull
    public final RecyclerView stopList;

    /**
     * Takes views already found. bind is the path that verifies each one is present.
     */
    public WidgetSettingFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView hint, @NonNull View hintDivider, @NonNull TextView adsHint, @NonNull View adsHintDivider, @NonNull RecyclerView stopList) {
        this.rootView = rootView;
        this.hint = hint;
        this.hintDivider = hintDivider;
        this.adsHint = adsHint;
        this.adsHintDivider = adsHintDivider;
        this.stopList = stopList;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetSettingFragmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against parent so the root gets parent-generated layout parameters, but not
        // attached. When attachToParent is true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.fragment_widget_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetSettingFragmentBinding bind(@NonNull View rootView) {
        int id;
        // Any lookup that returns null breaks out of this labelled block with id still set to the
        // id it tried. The throw after the block therefore names exactly the missing view.
        missingId: {
            id = R.id.hint;
            TextView hint = rootView.findViewById(id);
            if (hint == null) {
                break missingId;
            }
            id = R.id.hintDivider;
            View hintDivider = rootView.findViewById(id);
            if (hintDivider == null) {
                break missingId;
            }
            id = R.id.adsHint;
            TextView adsHint = rootView.findViewById(id);
            if (adsHint == null) {
                break missingId;
            }
            id = R.id.adsHintDivider;
            View adsHintDivider = rootView.findViewById(id);
            if (adsHintDivider == null) {
                break missingId;
            }
            id = R.id.stopList;
            RecyclerView stopList = rootView.findViewById(id);
            if (stopList == null) {
                break missingId;
            }
            // The cast to LinearLayout happens only after all five lookups succeed, so a root of
            // another type surfaces as a ClassCastException.
            return new WidgetSettingFragmentBinding((LinearLayout) rootView, hint, hintDivider, adsHint, adsHintDivider, stopList);
        }
        // getResourceName turns the numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
