/*
 * Holds the views of one booking-record row, looked up once by bind and kept as final fields. The
 * list can then fill the trip, order code and state without searching the row again. bind checks
 * eight ids in a fixed order, and the constructor only stores them. getRoot hands back the row's
 * LinearLayout.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * A booking record (item_railway_book_result): the trip, its order code and its state.
 */
public final class BookResultItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView typeIcon;

    @NonNull
    public final TextView deptText;

    @NonNull
    public final TextView destText;

    @NonNull
    public final TextView statusBadge;

    @NonNull
    public final ImageView moreButton;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView orderCodeText;

    @NonNull
    public final View divider;

    /**
     * Only stores the views; it does no lookup or check of its own.
     */
    public BookResultItemBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView typeIcon,
            @NonNull TextView deptText,
            @NonNull TextView destText,
            @NonNull TextView statusBadge,
            @NonNull ImageView moreButton,
            @NonNull TextView detailText,
            @NonNull TextView orderCodeText,
            @NonNull View divider) {
        this.rootView = rootView;
        this.typeIcon = typeIcon;
        this.deptText = deptText;
        this.destText = destText;
        this.statusBadge = statusBadge;
        this.moreButton = moreButton;
        this.detailText = detailText;
        this.orderCodeText = orderCodeText;
        this.divider = divider;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static BookResultItemBinding bind(@NonNull View rootView) {
        // Every step sets id before its lookup, so at the throw id names the view that was
        // missing, not the last one found.
        int id = R.id.imageView_type;
        ImageView typeIcon = rootView.findViewById(id);
        if (typeIcon != null) {
            id = R.id.textView_dept;
            TextView deptText = rootView.findViewById(id);
            if (deptText != null) {
                id = R.id.textView_dest;
                TextView destText = rootView.findViewById(id);
                if (destText != null) {
                    // This row has textView_status and textView_order_code where the
                    // bookmarked-train row has textView_available, textView_countdown and
                    // textView_return_detail; the other ids are the same.
                    id = R.id.textView_status;
                    TextView statusBadge = rootView.findViewById(id);
                    if (statusBadge != null) {
                        id = R.id.imageView_more;
                        ImageView moreButton = rootView.findViewById(id);
                        if (moreButton != null) {
                            id = R.id.textView_detail;
                            TextView detailText = rootView.findViewById(id);
                            if (detailText != null) {
                                id = R.id.textView_order_code;
                                TextView orderCodeText = rootView.findViewById(id);
                                if (orderCodeText != null) {
                                    id = R.id.view_divider;
                                    View divider = rootView.findViewById(id);
                                    if (divider != null) {
                                        // The cast requires the root to be a LinearLayout; any
                                        // other root type makes this line throw ClassCastException
                                        // rather than the missing-view exception.
                                        return new BookResultItemBinding((LinearLayout) rootView, typeIcon, deptText, destText, statusBadge, moreButton, detailText, orderCodeText, divider);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. Example: with the first six views found but
        // textView_order_code absent, id is R.id.textView_order_code, and the NullPointerException
        // names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
