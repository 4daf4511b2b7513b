/*
 * Holds direct references to the views of a card item layout whose root is a MaterialCardView: two
 * image views (one of them the rename icon) and a text view.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

public final class CardItemBinding2 {
    public final ImageView imageView;
    public final MaterialCardView root;
    public final ImageView renameImageView;
    public final TextView textView;

    public CardItemBinding2(MaterialCardView materialCardView, ImageView imageView2, ImageView imageView3, TextView textView2) {
        this.root = materialCardView;
        this.imageView = imageView2;
        this.renameImageView = imageView3;
        this.textView = textView2;
    }

    /**
     * Looks up each child in a fixed order and records the ID being sought in i, so the exception
     * names the first missing view. The root is cast to MaterialCardView, so passing any other
     * view type fails with ClassCastException.
     */
    public static CardItemBinding2 bind(View view) {
        int i = R.id.imageView;
        ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView);
        if (imageView2 != null) {
            i = R.id.renameImageView;
            ImageView imageView3 = (ImageView) view.findViewById(R.id.renameImageView);
            if (imageView3 != null) {
                i = R.id.textView;
                TextView textView2 = (TextView) view.findViewById(R.id.textView);
                if (textView2 != null) {
                    return new CardItemBinding2((MaterialCardView) view, imageView2, imageView3, textView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
