/*
 * Holds typed references to every view of the booking result dialog layout, so callers fill in the
 * title, departure and destination, times, price, seat, ticket count, order code and error text
 * without repeated lookups. The inflate overloads create the layout and hand it to bind. bind
 * finds each required child by ID and either returns a complete binding or throws, naming the
 * first missing ID. getRoot gives the LinearLayout that a dialog shows as its content.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class DialogBookTrainResultBinding {
    /**
     * Bound to R.id.button, not to an ID named after the field.
     */
    public final MaterialButton bookButton;
    public final TextView bookmark;
    public final TextView deptDest;
    public final TextView departingTime;
    public final TextView error;
    /**
     * Bound to R.id.textView_id.
     */
    public final TextView idText;
    public final TextView orderCode;
    public final TextView orderCodeTitle;
    public final TextView payTime;
    public final TextView price;
    public final TextView priceTitle;
    /**
     * The layout's top view; bind casts the view passed to it to LinearLayout.
     */
    public final LinearLayout rootView;
    public final ScrollView scrollView;
    public final TextView seat;
    public final TextView seatTitle;
    /**
     * Bound to the plain R.id.textView.
     */
    public final TextView text;
    public final TextView ticketCount;
    public final TextView ticketCountTitle;
    public final TextView title;

    /**
     * The parameters come in the order of the bind lookups: root, button, scroll view, the plain
     * text view, then the remaining text views in ID order. This differs from the order in which
     * the fields are declared, so a new view must be added to both lists at the same position.
     */
    public DialogBookTrainResultBinding(LinearLayout rootView2, MaterialButton bookButton2, ScrollView scrollView2, TextView text2, TextView bookmark2, TextView departingTime2, TextView deptDest2, TextView error2, TextView idText2, TextView orderCode2, TextView orderCodeTitle2, TextView payTime2, TextView price2, TextView priceTitle, TextView seat2, TextView seatTitle2, TextView ticketCount2, TextView ticketCountTitle2, TextView title2) {
        this.rootView = rootView2;
        this.bookButton = bookButton2;
        this.scrollView = scrollView2;
        this.text = text2;
        this.bookmark = bookmark2;
        this.departingTime = departingTime2;
        this.deptDest = deptDest2;
        this.error = error2;
        this.idText = idText2;
        this.orderCode = orderCode2;
        this.orderCodeTitle = orderCodeTitle2;
        this.payTime = payTime2;
        this.price = price2;
        this.priceTitle = priceTitle;
        this.seat = seat2;
        this.seatTitle = seatTitle2;
        this.ticketCount = ticketCount2;
        this.ticketCountTitle = ticketCountTitle2;
        this.title = title2;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Creates a detached binding with no parent. The caller then adds getRoot to a dialog or
     * container.
     */
    public static DialogBookTrainResultBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogBookTrainResultBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent set to false always returns the layout's own root rather
        // than the parent. bind then sees the LinearLayout. Attaching, when asked, is done
        // separately below.
        View root = inflater.inflate(R.layout.dialog_book_train_result, parent, false);
        // A null parent together with attachToParent set to true throws NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child is required. The lookups run in a fixed order, and the first one that returns
     * null stops the chain.
     */
    public static DialogBookTrainResultBinding bind(View rootView2) {
        // id always holds the ID currently being looked up, so the exception at the end can name
        // exactly the view that was missing.
        int id = R.id.button;
        MaterialButton materialButton = (MaterialButton) rootView2.findViewById(R.id.button);
        if (materialButton != null) {
            id = R.id.scrollView;
            // The cast assumes R.id.scrollView is a ScrollView in the layout; a different view
            // type throws ClassCastException rather than the missing-view exception.
            ScrollView scrollView2 = (ScrollView) rootView2.findViewById(R.id.scrollView);
            if (scrollView2 != null) {
                id = R.id.textView;
                TextView textView = (TextView) rootView2.findViewById(R.id.textView);
                if (textView != null) {
                    id = R.id.textView_bookmark;
                    TextView textView2 = (TextView) rootView2.findViewById(R.id.textView_bookmark);
                    if (textView2 != null) {
                        id = R.id.textView_departing_time;
                        TextView textView3 = (TextView) rootView2.findViewById(R.id.textView_departing_time);
                        if (textView3 != null) {
                            id = R.id.textView_dept_dest;
                            TextView textView4 = (TextView) rootView2.findViewById(R.id.textView_dept_dest);
                            if (textView4 != null) {
                                id = R.id.textView_error;
                                TextView textView5 = (TextView) rootView2.findViewById(R.id.textView_error);
                                if (textView5 != null) {
                                    id = R.id.textView_id;
                                    TextView textView6 = (TextView) rootView2.findViewById(R.id.textView_id);
                                    if (textView6 != null) {
                                        id = R.id.textView_orderCode;
                                        TextView textView7 = (TextView) rootView2.findViewById(R.id.textView_orderCode);
                                        if (textView7 != null) {
                                            id = R.id.textView_orderCode_title;
                                            TextView textView8 = (TextView) rootView2.findViewById(R.id.textView_orderCode_title);
                                            if (textView8 != null) {
                                                id = R.id.textView_pay_time;
                                                TextView textView9 = (TextView) rootView2.findViewById(R.id.textView_pay_time);
                                                if (textView9 != null) {
                                                    id = R.id.textView_price;
                                                    TextView textView10 = (TextView) rootView2.findViewById(R.id.textView_price);
                                                    if (textView10 != null) {
                                                        id = R.id.textView_price_title;
                                                        TextView textView11 = (TextView) rootView2.findViewById(R.id.textView_price_title);
                                                        if (textView11 != null) {
                                                            id = R.id.textView_seat;
                                                            TextView textView12 = (TextView) rootView2.findViewById(R.id.textView_seat);
                                                            if (textView12 != null) {
                                                                id = R.id.textView_seat_title;
                                                                TextView textView13 = (TextView) rootView2.findViewById(R.id.textView_seat_title);
                                                                if (textView13 != null) {
                                                                    id = R.id.textView_ticket_count;
                                                                    TextView textView14 = (TextView) rootView2.findViewById(R.id.textView_ticket_count);
                                                                    if (textView14 != null) {
                                                                        id = R.id.textView_ticket_count_title;
                                                                        TextView textView15 = (TextView) rootView2.findViewById(R.id.textView_ticket_count_title);
                                                                        if (textView15 != null) {
                                                                            id = R.id.textView_title;
                                                                            TextView textView16 = (TextView) rootView2.findViewById(R.id.textView_title);
                                                                            if (textView16 != null) {
                                                                                // Reached only when all eighteen lookups succeed. A
                                                                                // root that is not a LinearLayout fails here with
                                                                                // ClassCastException.
                                                                                return new DialogBookTrainResultBinding((LinearLayout) rootView2, materialButton, scrollView2, textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, textView15, textView16);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full resource name, e.g. a
        // package-qualified id/textView_price, so the message is readable.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}
