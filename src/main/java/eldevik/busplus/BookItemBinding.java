/*
 * Holds the views of one bookmarked-train row, found once by bind so the row can be filled without
 * searching it again. bind walks the row's ids in a fixed order. The constructor only stores what
 * it is given, and getRoot returns the row's LinearLayout.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * A bookmarked train to book once booking opens (item_railway_book).
 */
public final class BookItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView typeIcon;

    @NonNull
    public final TextView deptText;

    @NonNull
    public final TextView destText;

    @NonNull
    public final TextView availableBadge;

    @NonNull
    public final TextView countdownText;

    @NonNull
    public final ImageView moreButton;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView returnDetailText;

    @NonNull
    public final View divider;

    /**
     * Stores the views as given; bind builds one only after it has found each view.
     */
    public BookItemBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView typeIcon,
            @NonNull TextView deptText,
            @NonNull TextView destText,
            @NonNull TextView availableBadge,
            @NonNull TextView countdownText,
            @NonNull ImageView moreButton,
            @NonNull TextView detailText,
            @NonNull TextView returnDetailText,
            @NonNull View divider) {
        this.rootView = rootView;
        this.typeIcon = typeIcon;
        this.deptText = deptText;
        this.destText = destText;
        this.availableBadge = availableBadge;
        this.countdownText = countdownText;
        this.moreButton = moreButton;
        this.detailText = detailText;
        this.returnDetailText = returnDetailText;
        this.divider = divider;
    }

    @NonNull
    public LinearLayout getRoot() {
        // The row itself, the same view that bind was given.
        return rootView;
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static BookItemBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so when a lookup fails the throw below still
        // knows which one it was.
        int id = R.id.imageView_type;
        ImageView typeIcon = rootView.findViewById(id);
        if (typeIcon != null) {
            id = R.id.textView_dept;
            TextView deptText = rootView.findViewById(id);
            if (deptText != null) {
                id = R.id.textView_dest;
                TextView destText = rootView.findViewById(id);
                if (destText != null) {
                    id = R.id.textView_available;
                    TextView availableBadge = rootView.findViewById(id);
                    if (availableBadge != null) {
                        id = R.id.textView_countdown;
                        TextView countdownText = rootView.findViewById(id);
                        if (countdownText != null) {
                            id = R.id.imageView_more;
                            ImageView moreButton = rootView.findViewById(id);
                            if (moreButton != null) {
                                id = R.id.textView_detail;
                                TextView detailText = rootView.findViewById(id);
                                if (detailText != null) {
                                    // textView_return_detail is required like the others; a layout
                                    // without it fails to bind.
                                    id = R.id.textView_return_detail;
                                    TextView returnDetailText = rootView.findViewById(id);
                                    if (returnDetailText != null) {
                                        id = R.id.view_divider;
                                        View divider = rootView.findViewById(id);
                                        if (divider != null) {
                                            // The root is cast to LinearLayout, so a layout whose
                                            // root is another type throws ClassCastException here
                                            // even when every id is found.
                                            return new BookItemBinding((LinearLayout) rootView, typeIcon, deptText, destText, availableBadge, countdownText, moreButton, detailText, returnDetailText, divider);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. Example: if imageView_type and
        // textView_dept are found but textView_dest is not, id is R.id.textView_dest. The
        // NullPointerException's message then ends with the full resource name of textView_dest.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
