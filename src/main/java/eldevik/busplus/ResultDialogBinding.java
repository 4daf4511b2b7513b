/*
 * Finds the views of the round-trip result dialog and keeps them in final fields. There is one set
 * for the outbound leg, a matching set prefixed "return" for the way back, and the progress bar,
 * the two bookmark offers and the confirm button. Unlike the bindings that look views up in bind,
 * the constructor does every lookup itself through find, so building one directly still fails fast
 * on a missing view. inflate builds the layout and goes through bind, which only casts the root
 * and calls the constructor.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * View binding for R.layout.dialog_train_book_round_trip_result: the outcome of both legs of a
 * round-trip booking, the bookmark offers and the confirm button.
 */
public final class ResultDialogBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView titleTextView;
    @NonNull
    public final TextView routeTextView;
    @NonNull
    public final TextView errorTextView;
    @NonNull
    public final TextView orderCodeLabelTextView;
    @NonNull
    public final TextView orderCodeTextView;
    @NonNull
    public final TextView trainTextView;
    @NonNull
    public final TextView dateTextView;
    @NonNull
    public final TextView ticketCountLabelTextView;
    @NonNull
    public final TextView ticketCountTextView;
    @NonNull
    public final TextView priceLabelTextView;
    @NonNull
    public final TextView priceTextView;
    @NonNull
    public final TextView payTimeTextView;
    @NonNull
    public final TextView returnTitleTextView;
    @NonNull
    public final TextView returnRouteTextView;
    @NonNull
    public final TextView returnErrorTextView;
    @NonNull
    public final TextView returnOrderCodeLabelTextView;
    @NonNull
    public final TextView returnOrderCodeTextView;
    @NonNull
    public final TextView returnTrainTextView;
    @NonNull
    public final TextView returnDateTextView;
    @NonNull
    public final TextView returnTicketCountLabelTextView;
    @NonNull
    public final TextView returnTicketCountTextView;
    @NonNull
    public final TextView returnPriceLabelTextView;
    @NonNull
    public final TextView returnPriceTextView;
    @NonNull
    public final TextView returnPayTimeTextView;
    @NonNull
    public final ProgressBar loadingView;
    @NonNull
    public final TextView bookmarkBothButton;
    @NonNull
    public final TextView bookmarkSingleButton;
    @NonNull
    public final MaterialButton confirmButton;

    /**
     * Lookups run in field order, so when several views are missing the exception names the first
     * one in this list. For example, textView_title is reported before textView_route.
     */
    public ResultDialogBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        titleTextView = find(rootView, R.id.textView_title);
        routeTextView = find(rootView, R.id.textView_route);
        errorTextView = find(rootView, R.id.textView_error);
        orderCodeLabelTextView = find(rootView, R.id.textView_order_code_label);
        orderCodeTextView = find(rootView, R.id.textView_order_code);
        trainTextView = find(rootView, R.id.textView_train);
        dateTextView = find(rootView, R.id.textView_date);
        ticketCountLabelTextView = find(rootView, R.id.textView_ticket_count_label);
        ticketCountTextView = find(rootView, R.id.textView_ticket_count);
        priceLabelTextView = find(rootView, R.id.textView_price_label);
        priceTextView = find(rootView, R.id.textView_price);
        payTimeTextView = find(rootView, R.id.textView_pay_time);
        returnTitleTextView = find(rootView, R.id.textView_return_title);
        returnRouteTextView = find(rootView, R.id.textView_return_route);
        returnErrorTextView = find(rootView, R.id.textView_return_error);
        returnOrderCodeLabelTextView = find(rootView, R.id.textView_return_order_code_label);
        returnOrderCodeTextView = find(rootView, R.id.textView_return_order_code);
        returnTrainTextView = find(rootView, R.id.textView_return_train);
        returnDateTextView = find(rootView, R.id.textView_return_date);
        returnTicketCountLabelTextView = find(rootView, R.id.textView_return_ticket_count_label);
        returnTicketCountTextView = find(rootView, R.id.textView_return_ticket_count);
        returnPriceLabelTextView = find(rootView, R.id.textView_return_price_label);
        returnPriceTextView = find(rootView, R.id.textView_return_price);
        returnPayTimeTextView = find(rootView, R.id.textView_return_pay_time);
        loadingView = find(rootView, R.id.progressBar_loading);
        bookmarkBothButton = find(rootView, R.id.textView_bookmark_both);
        bookmarkSingleButton = find(rootView, R.id.textView_bookmark_single);
        confirmButton = find(rootView, R.id.button_confirm);
    }

    /**
     * The same object as rootView; it is the view to show as the dialog's content.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ResultDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ResultDialogBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view itself when asked, so the binding's root is
        // always the dialog layout. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_train_book_round_trip_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ResultDialogBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException unless the layout root is a LinearLayout. Every other
        // check happens in the constructor.
        return new ResultDialogBinding((LinearLayout) rootView);
    }

    /**
     * The view with the id; the first one missing stops the binding with an exception that names
     * its id.
     */
    public static <T extends View> T find(View rootView, int id) {
        // T is inferred from the assignment target. A view of the wrong class therefore passes
        // this null check and fails with ClassCastException where the constructor stores it, not
        // here.
        T view = rootView.findViewById(id);
        if (view == null) {
            // Names the id in package:type/name form. getResourceName itself throws if the id is
            // not a known resource.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
