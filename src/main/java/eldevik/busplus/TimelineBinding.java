/*
 * Looks up the timeline screen's views once, in the constructor, and keeps them as final fields.
 * content is bound by ContentBinding.bind from the view with id content. inflate builds the layout
 * without a parent and casts its root to FrameLayout.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The timeline screen (activity_timeline): the map, the buttons over it, the arrival-notice
 * panel, and the sheet with the directions (content).
 */
public final class TimelineBinding {
    public final FrameLayout rootView;
    public final MapView mapView;
    public final View topBackground;
    public final FrameLayout noticeContainer;
    public final ImageView arrivalButton;
    public final View showcaseTarget;
    public final ImageView closeButton;
    public final ImageView moreButton;
    public final FloatingActionButton locationFab;
    public final ImageView streetViewButton;
    public final ImageView collectedIcon;
    public final ImageView noticeBell;
    public final ConstraintLayout noticePanel;
    public final ImageView cancelNoticeButton;
    public final View arrivalBadge;
    public final TextView arrivalStopName;
    public final TextView arrivalStatus;
    public final TextView arrivalEta;
    public final TextView plateNumber;
    public final ContentBinding content;

    /**
     * The lookups here are not checked: a view absent from the layout leaves its field null
     * instead of throwing.
     */
    public TimelineBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // The root must already hold the inflated layout. Each lookup is cast to its field's type,
        // so a view of another class at that id ends in a ClassCastException.
        mapView = rootView.findViewById(R.id.mapView);
        topBackground = rootView.findViewById(R.id.view_top_background);
        noticeContainer = rootView.findViewById(R.id.view_notice_container);
        arrivalButton = rootView.findViewById(R.id.button_arrival);
        showcaseTarget = rootView.findViewById(R.id.view_showcase_target);
        closeButton = rootView.findViewById(R.id.button_close);
        moreButton = rootView.findViewById(R.id.button_more);
        locationFab = rootView.findViewById(R.id.fab_location);
        streetViewButton = rootView.findViewById(R.id.button_street_view);
        collectedIcon = rootView.findViewById(R.id.imageView_collected);
        noticeBell = rootView.findViewById(R.id.imageView_notice_bell);
        noticePanel = rootView.findViewById(R.id.view_notice_panel);
        cancelNoticeButton = rootView.findViewById(R.id.button_cancel_notice);
        arrivalBadge = rootView.findViewById(R.id.view_arrival_badge);
        arrivalStopName = rootView.findViewById(R.id.textView_arrival_stop);
        arrivalStatus = rootView.findViewById(R.id.textView_arrival_status);
        arrivalEta = rootView.findViewById(R.id.textView_arrival_eta);
        plateNumber = rootView.findViewById(R.id.textView_plate_number);
        // The nested binding is built before the constructor returns, so it refers to the same
        // inflated tree as the fields above.
        content = ContentBinding.bind(rootView.findViewById(R.id.content));
    }

    public static TimelineBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes are not applied, and with attach set
        // to false, the caller must place the root in the window itself.
        return new TimelineBinding((FrameLayout) inflater.inflate(R.layout.activity_timeline, null, false));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
