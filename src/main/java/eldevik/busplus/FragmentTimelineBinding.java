/*
 * Binds one fragment_timeline layout by looking up its five child views in the constructor. No
 * lookup result is checked, so a field whose id the layout lacks holds null instead of failing.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * One direction of a timeline (fragment_timeline): the countdown bar, the list of stops, and the
 * empty/retry view.
 */
public final class FragmentTimelineBinding {
    public final FrameLayout rootView;
    public final LinearProgressIndicator progressIndicator;
    public final RecyclerView recyclerView;
    public final View retryButton;
    public final TextView emptyText;
    public final ImageView emptyIcon;

    public FragmentTimelineBinding(FrameLayout rootView) {
        this.rootView = rootView;
        progressIndicator = rootView.findViewById(R.id.progressIndicator);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        retryButton = rootView.findViewById(R.id.view_retry);
        emptyText = rootView.findViewById(R.id.textView_empty);
        emptyIcon = rootView.findViewById(R.id.imageView_empty);
    }

    public static FragmentTimelineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Unlike the other bindings, attachToParent goes straight to the inflater, which then
        // returns the parent instead of the new layout.
        View root = inflater.inflate(R.layout.fragment_timeline, parent, attachToParent);
        // When attached, the inflater has appended the layout as the parent's last child, so with
        // two existing children the new root sits at index 2; otherwise the returned view is
        // itself the root.
        return new FragmentTimelineBinding((FrameLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
