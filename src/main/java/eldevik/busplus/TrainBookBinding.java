/*
 * Wraps the inflated one-way booking layout so that callers reach each child view through a typed
 * final field instead of searching by id each time. Both inflate methods and bind lead to the
 * constructor. The constructor looks up every view once through find, and construction fails at
 * the first missing id. The inflate methods also decide whether the new layout is added to a
 * parent before binding.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * View binding for R.layout.fragment_train_book: the one-way booking screen (train, ticket count, ID number, the not-yet-open panel and the book button).
 */
public final class TrainBookBinding {
    /**
     * The view passed to the constructor. Every other field is found beneath it, and getRoot
     * returns this same instance.
     */
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final LinearLayout notOpenPanel;
    @NonNull
    public final TextView availableDateText;
    @NonNull
    public final TextView calendarButton;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView deptHintText;
    @NonNull
    public final TextView deptNameText;
    @NonNull
    public final ImageView routeArrow;
    @NonNull
    public final TextView destNameText;
    @NonNull
    public final TextView trainTypeBadge;
    @NonNull
    public final TextView trainIdText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView priceText;
    @NonNull
    public final TextView departureTimeText;
    @NonNull
    public final ImageView routeArrowAlt;
    @NonNull
    public final TextView destinationTimeText;
    @NonNull
    public final View dividerTop;
    @NonNull
    public final TextView ticketCountLabel;
    @NonNull
    public final TextView ticketCountText;
    @NonNull
    public final FrameLayout ticketCard;
    @NonNull
    public final TextView ticketMinus;
    @NonNull
    public final View accentBar;
    @NonNull
    public final TextView ticketPlus;
    @NonNull
    public final View dividerMiddle;
    @NonNull
    public final TextView seatHintText;
    @NonNull
    public final View divider;
    @NonNull
    public final EditText idNumberInput;
    @NonNull
    public final ImageButton idMenuButton;
    @NonNull
    public final View dividerBottom;
    @NonNull
    public final TextView infoText;
    @NonNull
    public final MaterialButton tipButton;
    @NonNull
    public final View verifyCard;
    @NonNull
    public final LinearLayout verifyLayout;
    @NonNull
    public final EditText verifyInput;
    @NonNull
    public final MaterialButton rememberButton;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final MaterialButton bookButton;

    /**
     * Fields are filled in declaration order. If any id is absent, find throws before the rest are
     * set, so no instance is ever returned with a null field. Each lookup's type comes from the
     * field it is assigned to.
     */
    public TrainBookBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        notOpenPanel = find(rootView, R.id.layout_not_open);
        availableDateText = find(rootView, R.id.textView_available_date);
        calendarButton = find(rootView, R.id.textView_calendar);
        scrollView = find(rootView, R.id.scrollView);
        deptHintText = find(rootView, R.id.textView_dept_hint);
        deptNameText = find(rootView, R.id.textView_dept_name);
        routeArrow = find(rootView, R.id.imageView_route_arrow);
        destNameText = find(rootView, R.id.textView_dest_name);
        trainTypeBadge = find(rootView, R.id.textView_train_type);
        trainIdText = find(rootView, R.id.textView_train_id);
        dateText = find(rootView, R.id.textView_date);
        priceText = find(rootView, R.id.textView_price);
        departureTimeText = find(rootView, R.id.textView_departure_time);
        // Bound to the id of the arrow between the departure and destination times, not the route
        // arrow id used for routeArrow.
        routeArrowAlt = find(rootView, R.id.imageView_time_arrow);
        destinationTimeText = find(rootView, R.id.textView_destination_time);
        dividerTop = find(rootView, R.id.view_divider_top);
        ticketCountLabel = find(rootView, R.id.textView_ticket_count_label);
        ticketCountText = find(rootView, R.id.textView_ticket_count);
        ticketCard = find(rootView, R.id.layout_ticket);
        ticketMinus = find(rootView, R.id.textView_ticket_minus);
        accentBar = find(rootView, R.id.view_accent_bar);
        ticketPlus = find(rootView, R.id.textView_ticket_plus);
        dividerMiddle = find(rootView, R.id.view_divider_middle);
        seatHintText = find(rootView, R.id.textView_seat_hint);
        divider = find(rootView, R.id.view_divider);
        idNumberInput = find(rootView, R.id.editText_id_number);
        idMenuButton = find(rootView, R.id.imageButton_id_menu);
        dividerBottom = find(rootView, R.id.view_divider_bottom);
        infoText = find(rootView, R.id.textView_info);
        tipButton = find(rootView, R.id.button_tip);
        // Typed as a plain View, so only View methods are available on it without a cast.
        verifyCard = find(rootView, R.id.view_verify_card);
        verifyLayout = find(rootView, R.id.layout_verify);
        verifyInput = find(rootView, R.id.editText_verify);
        rememberButton = find(rootView, R.id.button_remember);
        footerText = find(rootView, R.id.textView_footer);
        bookButton = find(rootView, R.id.button_book);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrainBookBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrainBookBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates without attaching. With attaching, LayoutInflater returns the parent
        // rather than the layout's root, and bind needs the root. Adding the root to the parent
        // happens separately below.
        View root = inflater.inflate(R.layout.fragment_train_book, parent, false);
        // When attachToParent is true, parent must not be null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrainBookBinding bind(@NonNull View rootView) {
        // The layout's root must be a LinearLayout. Any other view type throws a
        // ClassCastException here, before any child lookup runs.
        return new TrainBookBinding((LinearLayout) rootView);
    }

    /**
     * The view with the id; the first one missing stops the binding with an exception that names
     * its id.
     */
    public static <T extends View> T find(View rootView, int id) {
        // T is inferred from the caller's assignment target, so a view of the wrong class is not
        // caught here. It fails with a ClassCastException where the result is assigned in the
        // constructor.
        T view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName gives the full package:id/entry name of the missing id, so the
            // message shows which layout entry is absent.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
