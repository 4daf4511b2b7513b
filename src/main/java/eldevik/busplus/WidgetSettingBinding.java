/*
 * Holds typed references to the app bar, the content frame and the toolbar of the widget settings
 * layout. Both inflate methods load the layout and hand its root to bind. bind looks up each view
 * by ID and stops at the first one that is missing, with an exception naming it. The root must be
 * a CoordinatorLayout.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public final class WidgetSettingBinding {
    /**
     * Root of the inflated layout, also returned by getRoot.
     */
    public final CoordinatorLayout rootView;

    public final AppBarLayout appBar;

    public final FrameLayout contentLayout;

    public final Toolbar toolbar;

    public WidgetSettingBinding(CoordinatorLayout rootView,
                                 AppBarLayout appBar,
                                 FrameLayout contentLayout,
                                 Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.contentLayout = contentLayout;
        this.toolbar = toolbar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static WidgetSettingBinding inflate(LayoutInflater inflater) {
        // No parent, so nothing is attached and no container layout params are applied.
        return inflate(inflater, null, false);
    }

    public static WidgetSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is always false here; attaching happens only through addView below, which needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_widget_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetSettingBinding bind(View rootView) {
        // Keeps the last ID tried, so the error after the block can name the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.app_bar;
            AppBarLayout appBar = rootView.findViewById(id);
            if (appBar == null) {
                // Every missing view breaks out of the labelled block and skips the return below.
                break missingId;
            }
            id = R.id.layout_main;
            FrameLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when all three views were found; a root that is not a CoordinatorLayout
            // throws ClassCastException here.
            return new WidgetSettingBinding((CoordinatorLayout) rootView, appBar, contentLayout, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message gives the resource name, not the numeric ID, so the missing layout entry is
        // easy to find.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
