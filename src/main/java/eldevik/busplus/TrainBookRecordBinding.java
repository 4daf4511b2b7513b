/*
 * Holds typed references to every view of the booking-record screen, each looked up once when the
 * binding is made. inflate builds the layout and passes its root to bind, and bind hands that root
 * to the constructor. The constructor resolves each field through find, so a binding either holds
 * every view or is never created. The root must be a LinearLayout, and the fields stay valid only
 * as long as that view tree does.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for R.layout.activity_train_book_record: one booking's record (train, order code,
 * ID number, seats, when to pay) with its state and the cancel and pay or delete buttons.
 */
public final class TrainBookRecordBinding {
    /**
     * The layout's root exactly as passed in. getRoot returns it so a caller can attach the whole
     * screen to a window or parent.
     */
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final Toolbar toolbar;
    /**
     * The record's details scroll inside this view. The progress, empty-state and retry views are
     * separate fields found in the same tree.
     */
    @NonNull
    public final ScrollView contentLayout;
    @NonNull
    public final TextView headerTextView;
    @NonNull
    public final TextView deptTextView;
    @NonNull
    public final ImageView arrowImageView;
    @NonNull
    public final TextView destTextView;
    @NonNull
    public final TextView statusTextView;
    @NonNull
    public final TextView trainTypeTextView;
    @NonNull
    public final TextView trainInfoTextView;
    @NonNull
    public final TextView dateTextView;
    @NonNull
    public final TextView priceTextView;
    @NonNull
    public final TextView departureTimeTextView;
    @NonNull
    public final ImageView timeArrowImageView;
    @NonNull
    public final TextView destinationTimeTextView;
    @NonNull
    public final View ticketCountDivider;
    @NonNull
    public final TextView ticketCountTextView;
    @NonNull
    public final LinearLayout orderCodeLayout;
    @NonNull
    public final TextView orderCodeLabelTextView;
    @NonNull
    public final TextView orderCodeTextView;
    @NonNull
    public final View idNumberDivider;
    @NonNull
    public final TextView idNumberLabelTextView;
    @NonNull
    public final TextView idNumberTextView;
    @NonNull
    public final View ticketDateDivider;
    @NonNull
    public final TextView ticketDateLabelTextView;
    @NonNull
    public final TextView ticketDateTextView;
    @NonNull
    public final View seatDivider;
    @NonNull
    public final TextView seatLabelTextView;
    @NonNull
    public final TextView seatTextView;
    @NonNull
    public final View seatBottomDivider;
    @NonNull
    public final TextView hintTextView;
    @NonNull
    public final MaterialButton cancelButton;
    @NonNull
    public final MaterialButton actionButton;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView emptyTitleTextView;
    @NonNull
    public final TextView emptyContentTextView;
    @NonNull
    public final MaterialButton retryButton;

    /**
     * Runs find for each field in declaration order against the same root. The first missing id
     * throws, and no view after it is looked up. Each lookup searches the whole tree below the
     * root, so if an id repeats, the first match found wins.
     */
    public TrainBookRecordBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        appBarLayout = find(rootView, R.id.app_bar);
        toolbar = find(rootView, R.id.toolbar);
        contentLayout = find(rootView, R.id.scrollView_content);
        headerTextView = find(rootView, R.id.textView_header);
        deptTextView = find(rootView, R.id.textView_dept);
        arrowImageView = find(rootView, R.id.imageView_arrow);
        destTextView = find(rootView, R.id.textView_dest);
        statusTextView = find(rootView, R.id.textView_status);
        trainTypeTextView = find(rootView, R.id.textView_train_type);
        trainInfoTextView = find(rootView, R.id.textView_train_info);
        dateTextView = find(rootView, R.id.textView_date);
        priceTextView = find(rootView, R.id.textView_price);
        departureTimeTextView = find(rootView, R.id.textView_departure_time);
        timeArrowImageView = find(rootView, R.id.imageView_time_arrow);
        destinationTimeTextView = find(rootView, R.id.textView_destination_time);
        ticketCountDivider = find(rootView, R.id.view_ticket_count_divider);
        ticketCountTextView = find(rootView, R.id.textView_ticket_count);
        orderCodeLayout = find(rootView, R.id.layout_order_code);
        orderCodeLabelTextView = find(rootView, R.id.textView_order_code_label);
        orderCodeTextView = find(rootView, R.id.textView_order_code);
        idNumberDivider = find(rootView, R.id.view_id_number_divider);
        idNumberLabelTextView = find(rootView, R.id.textView_id_number_label);
        idNumberTextView = find(rootView, R.id.textView_id_number);
        ticketDateDivider = find(rootView, R.id.view_ticket_date_divider);
        ticketDateLabelTextView = find(rootView, R.id.textView_ticket_date_label);
        ticketDateTextView = find(rootView, R.id.textView_ticket_date);
        seatDivider = find(rootView, R.id.view_seat_divider);
        seatLabelTextView = find(rootView, R.id.textView_seat_label);
        seatTextView = find(rootView, R.id.textView_seat);
        seatBottomDivider = find(rootView, R.id.view_seat_bottom_divider);
        hintTextView = find(rootView, R.id.textView_hint);
        cancelButton = find(rootView, R.id.button_cancel);
        actionButton = find(rootView, R.id.button_action);
        progressBar = find(rootView, R.id.progressBar);
        emptyTitleTextView = find(rootView, R.id.textView_empty_title);
        emptyContentTextView = find(rootView, R.id.textView_empty_content);
        retryButton = find(rootView, R.id.button_retry);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating with no parent means the root's layout_width and layout_height attributes have
     * nothing to resolve against, so they are dropped.
     */
    @NonNull
    public static TrainBookRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws a
     * NullPointerException.
     */
    @NonNull
    public static TrainBookRecordBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated against parent but not attached. This gives the root layout
        // parameters generated from parent, and it is added by hand below only when asked.
        View root = inflater.inflate(R.layout.activity_train_book_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrainBookRecordBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root of another type fails with a
        // ClassCastException, not a missing-view error.
        return new TrainBookRecordBinding((LinearLayout) rootView);
    }

    /**
     * The view with the id; the first one missing stops the binding with an exception that names
     * its id.
     */
    public static <T extends View> T find(View rootView, int id) {
        // The cast to T is unchecked. A view of the wrong type passes here and fails with a
        // ClassCastException only where the caller assigns it to its typed field.
        T view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName turns the numeric id into its full resource name, so the message
            // shows which entry is missing.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
