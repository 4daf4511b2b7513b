/*
 * Holds typed references to the views of a card item layout whose root is a MaterialCardView. bind
 * looks up each of seven child views by resource id in a fixed order. It builds the binding only
 * when all are found; otherwise it throws naming the first missing id.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.card.MaterialCardView;

public final class CardItemBinding {
    @NonNull
    public final MaterialCardView rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageViewMore;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView defaultText;

    @NonNull
    public final TextView deptText;

    @NonNull
    public final TextView destText;

    @NonNull
    public final View divider;

    /**
     * Arguments map by position: the two images, then title, defaultText, deptText and destText,
     * then the divider, matching the order bind finds them in.
     */
    public CardItemBinding(
            @NonNull MaterialCardView rootView,
            @NonNull ImageView imageView, @NonNull ImageView imageView2,
            @NonNull TextView textView,
            @NonNull TextView textView2,
            @NonNull TextView textView3,
            @NonNull TextView textView4,
            @NonNull View view
    ) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.imageViewMore = imageView2;
        this.title = textView;
        this.defaultText = textView2;
        this.deptText = textView3;
        this.destText = textView4;
        this.divider = view;
    }

    @NonNull
    public static CardItemBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when a lookup returns null it still holds the id
        // that failed.
        int id = R.id.imageView;
        ImageView imageView = (ImageView) rootView.findViewById(id);
        if (imageView != null) {
            id = R.id.imageView_more;
            ImageView imageView2 = (ImageView) rootView.findViewById(id);
            if (imageView2 != null) {
                id = R.id.textView;
                TextView textView = (TextView) rootView.findViewById(id);
                if (textView != null) {
                    id = R.id.textView_default;
                    TextView textView2 = (TextView) rootView.findViewById(id);
                    if (textView2 != null) {
                        id = R.id.textView_dept;
                        TextView textView3 = (TextView) rootView.findViewById(id);
                        if (textView3 != null) {
                            id = R.id.textView_dest;
                            TextView textView4 = (TextView) rootView.findViewById(id);
                            if (textView4 != null) {
                                id = R.id.view_divider;
                                View view = rootView.findViewById(id);
                                if (view != null) {
                                    // The root is cast without a check, so a root that is not a
                                    // MaterialCardView throws ClassCastException here.
                                    return new CardItemBinding(
                                            (MaterialCardView) rootView,
                                            imageView, imageView2,
                                            textView,
                                            textView2,
                                            textView3,
                                            textView4,
                                            view
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup found nothing. For example, if imageView_more is absent, id
        // still holds R.id.imageView_more, the message names that resource, and the later views
        // are never looked up.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
