/*
 * Holds typed references to the views of one item layout: a button, nine round images, three text
 * views and a divider under a ConstraintLayout root. bind looks up each view by id under the given
 * view and builds the binding only when all fourteen are found; otherwise it reports the first
 * missing id.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import eldevik.busplus.libs.RoundImageView;

public final class ItemColorThemeAllBinding {
    /**
     * Found under R.id.imageView1; image2 to image9 come from imageView2 to imageView9 in the same
     * way.
     */
    public final RoundImageView image1;

    public final RoundImageView image2;

    public final RoundImageView image3;

    public final RoundImageView image4;

    public final RoundImageView image5;

    public final RoundImageView image6;

    public final RoundImageView image7;

    public final RoundImageView image8;

    public final RoundImageView image9;

    /**
     * Found under R.id.textView.
     */
    public final TextView textView;

    /**
     * Found under R.id.textView_content.
     */
    public final TextView contentText;

    /**
     * Found under R.id.textView_title.
     */
    public final TextView titleText;

    /**
     * The view passed to bind itself, not a looked-up child.
     */
    public final ConstraintLayout root;

    /**
     * Found under R.id.button, the first id that bind checks.
     */
    public final MaterialButton button;

    /**
     * Found under R.id.view_divider, the last id that bind checks.
     */
    public final View divider;

    /**
     * Stores the references without null checks of its own; bind is the path that guarantees every
     * argument is non-null.
     */
    public ItemColorThemeAllBinding(ConstraintLayout rootView,
            MaterialButton button,
            RoundImageView image1,
            RoundImageView image2,
            RoundImageView image3,
            RoundImageView image4,
            RoundImageView image5,
            RoundImageView image6,
            RoundImageView image7,
            RoundImageView image8,
            RoundImageView image9,
            TextView textView,
            TextView contentText,
            TextView titleText,
            View divider) {
        this.root = rootView;
        this.button = button;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
        this.image5 = image5;
        this.image6 = image6;
        this.image7 = image7;
        this.image8 = image8;
        this.image9 = image9;
        this.textView = textView;
        this.contentText = contentText;
        this.titleText = titleText;
        this.divider = divider;
    }

    public static ItemColorThemeAllBinding bind(View view) {
        // Holds the id currently being looked up. It is set before each lookup, so when a lookup
        // returns null it still names that view for the error message.
        int id;
        id = R.id.button;
        // findViewById searches the given view and all its descendants, so each view may sit at
        // any depth in the layout.
        MaterialButton button = view.findViewById(R.id.button);
        if (button != null) {
            id = R.id.imageView1;
            RoundImageView image1 = view.findViewById(R.id.imageView1);
            if (image1 != null) {
                id = R.id.imageView2;
                RoundImageView image2 = view.findViewById(R.id.imageView2);
                if (image2 != null) {
                    id = R.id.imageView3;
                    RoundImageView image3 = view.findViewById(R.id.imageView3);
                    if (image3 != null) {
                        id = R.id.imageView4;
                        RoundImageView image4 = view.findViewById(R.id.imageView4);
                        if (image4 != null) {
                            id = R.id.imageView5;
                            RoundImageView image5 = view.findViewById(R.id.imageView5);
                            if (image5 != null) {
                                id = R.id.imageView6;
                                RoundImageView image6 = view.findViewById(R.id.imageView6);
                                if (image6 != null) {
                                    id = R.id.imageView7;
                                    RoundImageView image7 = view.findViewById(R.id.imageView7);
                                    if (image7 != null) {
                                        id = R.id.imageView8;
                                        RoundImageView image8 = view.findViewById(R.id.imageView8);
                                        if (image8 != null) {
                                            id = R.id.imageView9;
                                            RoundImageView image9 = view.findViewById(R.id.imageView9);
                                            if (image9 != null) {
                                                id = R.id.textView;
                                                TextView textView = view.findViewById(R.id.textView);
                                                if (textView != null) {
                                                    id = R.id.textView_content;
                                                    TextView contentText = view.findViewById(R.id.textView_content);
                                                    if (contentText != null) {
                                                        id = R.id.textView_title;
                                                        TextView titleText = view.findViewById(R.id.textView_title);
                                                        if (titleText != null) {
                                                            id = R.id.view_divider;
                                                            View divider = view.findViewById(R.id.view_divider);
                                                            if (divider != null) {
                                                                // Reached only when all fourteen lookups succeed.
                                                                // The cast throws ClassCastException if the root is
                                                                // not a ConstraintLayout.
                                                                return new ItemColorThemeAllBinding((ConstraintLayout) view,
                                                                        button, image1, image2, image3, image4, image5, image6,
                                                                        image7, image8, image9, textView, contentText,
                                                                        titleText, divider);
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
        // Lookups stop at the first null, so only one missing id is reported even when several
        // views are absent. getResourceName turns the numeric id into its package:type/name form.
        String missingId = view.getResources().getResourceName(id);
        // Example: if imageView4 is missing, id holds R.id.imageView4, the message ends with that
        // resource name, and image5 onward are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
