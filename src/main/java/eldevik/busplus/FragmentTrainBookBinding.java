/*
 * Binds the round-trip booking layout into final view fields, one per required view. Both inflate
 * overloads build the tree and hand its root to bind, which casts it and runs the constructor. The
 * constructor resolves every field through find in declaration order, so a layout missing any id
 * fails construction with an exception naming the first absent one. The binding holds no state
 * beyond those views.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * View binding for R.layout.fragment_train_book_round_trip: the round-trip booking screen
 * (outbound train, the return train picked, ticket counts, ID number, verification code and the
 * book button).
 */
public final class FragmentTrainBookBinding {
    /**
     * Kept as the exact view passed to bind, and returned unchanged by getRoot.
     */
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView headerTextView;
    @NonNull
    public final TextView deptStationTextView;
    @NonNull
    public final ImageView stationArrowImageView;
    @NonNull
    public final TextView destStationTextView;
    @NonNull
    public final TextView trainTypeTextView;
    @NonNull
    public final TextView trainIdTextView;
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
    public final FrameLayout ticketCountLayout;
    /**
     * The minus and plus controls are typed as TextView, so the layout may use any TextView
     * subclass for them, a Button included.
     */
    @NonNull
    public final TextView ticketMinusButton;
    @NonNull
    public final View ticketCountSeparator;
    @NonNull
    public final TextView ticketPlusButton;
    @NonNull
    public final View outboundDivider;
    @NonNull
    public final TextView returnDeptStationTextView;
    @NonNull
    public final ImageView returnStationArrowImageView;
    @NonNull
    public final TextView returnDestStationTextView;
    /**
     * The pick-return prompt and the return train details are both bound; nothing in this class
     * decides which of them is shown.
     */
    @NonNull
    public final LinearLayout pickReturnLayout;
    @NonNull
    public final TextView pickReturnHintTextView;
    @NonNull
    public final LinearLayout returnTrainInfoLayout;
    @NonNull
    public final TextView returnTrainTypeTextView;
    @NonNull
    public final TextView returnTrainIdTextView;
    @NonNull
    public final TextView returnDateTextView;
    @NonNull
    public final TextView returnPriceTextView;
    /**
     * The two shadow text views are required like every other view here, so the layout has to
     * contain them or binding fails.
     */
    @NonNull
    public final TextView returnTrainTypeShadowTextView;
    @NonNull
    public final TextView returnPriceShadowTextView;
    @NonNull
    public final TextView returnDepartureTimeTextView;
    @NonNull
    public final ImageView returnTimeArrowImageView;
    @NonNull
    public final TextView returnDestinationTimeTextView;
    @NonNull
    public final View returnTicketCountDivider;
    @NonNull
    public final TextView returnTicketCountTextView;
    @NonNull
    public final FrameLayout returnTicketCountLayout;
    @NonNull
    public final TextView returnTicketMinusButton;
    @NonNull
    public final View returnTicketCountSeparator;
    @NonNull
    public final TextView returnTicketPlusButton;
    @NonNull
    public final View returnDivider;
    @NonNull
    public final TextView idNumberLabelTextView;
    @NonNull
    public final EditText idNumberEditText;
    @NonNull
    public final ImageButton idNumberMoreButton;
    @NonNull
    public final View idNumberDivider;
    @NonNull
    public final TextView verifyCodeLabelTextView;
    @NonNull
    public final TextView refreshCaptchaButton;
    @NonNull
    public final ImageView captchaImageView;
    @NonNull
    public final EditText verifyCodeEditText;
    @NonNull
    public final View verifyCodeDivider;
    @NonNull
    public final ProgressBar loadingView;
    @NonNull
    public final TextView noteTextView;
    @NonNull
    public final Button bookButton;

    /**
     * The root is taken as a LinearLayout; each field is then filled by find, whose generic result
     * type is inferred from the field being assigned.
     */
    public FragmentTrainBookBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // Lookups run top to bottom, so when several ids are missing the exception names the first
        // in this list, textView_header if it too were absent.
        headerTextView = find(rootView, R.id.textView_header);
        deptStationTextView = find(rootView, R.id.textView_dept_station);
        stationArrowImageView = find(rootView, R.id.imageView_station_arrow);
        destStationTextView = find(rootView, R.id.textView_dest_station);
        trainTypeTextView = find(rootView, R.id.textView_train_type);
        trainIdTextView = find(rootView, R.id.textView_train_id);
        dateTextView = find(rootView, R.id.textView_date);
        priceTextView = find(rootView, R.id.textView_price);
        departureTimeTextView = find(rootView, R.id.textView_departure_time);
        timeArrowImageView = find(rootView, R.id.imageView_time_arrow);
        destinationTimeTextView = find(rootView, R.id.textView_destination_time);
        ticketCountDivider = find(rootView, R.id.view_ticket_count_divider);
        ticketCountTextView = find(rootView, R.id.textView_ticket_count);
        ticketCountLayout = find(rootView, R.id.layout_ticket_count);
        ticketMinusButton = find(rootView, R.id.textView_ticket_minus);
        ticketCountSeparator = find(rootView, R.id.view_ticket_count_separator);
        ticketPlusButton = find(rootView, R.id.textView_ticket_plus);
        outboundDivider = find(rootView, R.id.view_outbound_divider);
        returnDeptStationTextView = find(rootView, R.id.textView_return_dept_station);
        returnStationArrowImageView = find(rootView, R.id.imageView_return_station_arrow);
        returnDestStationTextView = find(rootView, R.id.textView_return_dest_station);
        pickReturnLayout = find(rootView, R.id.layout_pick_return);
        pickReturnHintTextView = find(rootView, R.id.textView_pick_return_hint);
        returnTrainInfoLayout = find(rootView, R.id.layout_return_train_info);
        returnTrainTypeTextView = find(rootView, R.id.textView_return_train_type);
        returnTrainIdTextView = find(rootView, R.id.textView_return_train_id);
        returnDateTextView = find(rootView, R.id.textView_return_date);
        returnPriceTextView = find(rootView, R.id.textView_return_price);
        returnTrainTypeShadowTextView = find(rootView, R.id.textView_return_train_type_shadow);
        returnPriceShadowTextView = find(rootView, R.id.textView_return_price_shadow);
        returnDepartureTimeTextView = find(rootView, R.id.textView_return_departure_time);
        returnTimeArrowImageView = find(rootView, R.id.imageView_return_time_arrow);
        returnDestinationTimeTextView = find(rootView, R.id.textView_return_destination_time);
        returnTicketCountDivider = find(rootView, R.id.view_return_ticket_count_divider);
        returnTicketCountTextView = find(rootView, R.id.textView_return_ticket_count);
        returnTicketCountLayout = find(rootView, R.id.layout_return_ticket_count);
        returnTicketMinusButton = find(rootView, R.id.textView_return_ticket_minus);
        returnTicketCountSeparator = find(rootView, R.id.view_return_ticket_count_separator);
        returnTicketPlusButton = find(rootView, R.id.textView_return_ticket_plus);
        returnDivider = find(rootView, R.id.view_return_divider);
        idNumberLabelTextView = find(rootView, R.id.textView_id_number_label);
        idNumberEditText = find(rootView, R.id.editText_id_number);
        // refreshCaptchaButton is bound as a TextView, while idNumberMoreButton is the only
        // ImageButton field.
        idNumberMoreButton = find(rootView, R.id.imageButton_id_number_more);
        idNumberDivider = find(rootView, R.id.view_id_number_divider);
        verifyCodeLabelTextView = find(rootView, R.id.textView_verify_code_label);
        refreshCaptchaButton = find(rootView, R.id.textView_refresh_captcha);
        captchaImageView = find(rootView, R.id.imageView_captcha);
        verifyCodeEditText = find(rootView, R.id.editText_verify_code);
        verifyCodeDivider = find(rootView, R.id.view_verify_code_divider);
        // loadingView is bound like the rest; this class never changes its visibility.
        loadingView = find(rootView, R.id.progressBar_loading);
        noteTextView = find(rootView, R.id.textView_note);
        // The book button is found last; reaching the end of the constructor means every required
        // view exists.
        bookButton = find(rootView, R.id.button_book);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience overload with no parent: nothing is attached and no parent supplies layout
     * params to the root.
     */
    @NonNull
    public static FragmentTrainBookBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTrainBookBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the returned view is the layout root rather than the
        // parent; attachToParent true therefore needs a non-null parent for the addView below.
        View root = inflater.inflate(R.layout.fragment_train_book_round_trip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTrainBookBinding bind(@NonNull View rootView) {
        // Unlike the other bindings' bind, the lookups live in the constructor; a root of another
        // class fails this cast with ClassCastException before any lookup runs.
        return new FragmentTrainBookBinding((LinearLayout) rootView);
    }

    /**
     * The view with the id; the first one missing stops the binding with an exception that names
     * its id.
     */
    public static <T extends View> T find(View rootView, int id) {
        // findViewById is generic, so the cast to T is unchecked here and only checked where the
        // result is assigned; a view of the wrong class under a found id throws ClassCastException
        // in the constructor, not in this method.
        T view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName gives the id's full resource name (package, type and entry), so the
            // message points at the layout id rather than its number.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // Never null on return, which is what lets the fields carry @NonNull.
        return view;
    }
}
