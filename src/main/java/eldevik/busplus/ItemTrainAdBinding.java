/*
 * Holds the views of a native ad row in the train list so ad code can reach the media, headline,
 * body, detail text and ad-choices mark, plus an arrow and divider. bind descends through nine
 * nested lookups, each run only when the one before found its view. On the first miss it falls out
 * of every level to the single throw, which names the id last tried. When all are found, the root,
 * cast to FixedNativeAdView, and the nine children build the holder that getRoot returns.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import eldevik.busplus.libs.RoundMediaView;

import eldevik.busplus.libs.view.RoundFrameLayout;

/**
 * The ad row of the train list (item_train_ad): a native ad with its media, texts and ad-choices mark.
 */
public final class ItemTrainAdBinding {
    /**
     * The view given to bind, cast to FixedNativeAdView; getRoot returns it.
     */
    @NonNull
    public final FixedNativeAdView rootView;

    /**
     * A second FixedNativeAdView searched for under R.id.nativeAdView; since findViewById also
     * matches the view it is called on, a root carrying that id fills both this field and rootView
     * with the same object.
     */
    @NonNull
    public final FixedNativeAdView nativeAdView;

    @NonNull
    public final RoundFrameLayout roundFrame;

    @NonNull
    public final RoundMediaView mediaView;

    @NonNull
    public final TextView headlineText;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final AdChoicesView adChoicesView;

    @NonNull
    public final ImageView arrowImage;

    @NonNull
    public final View divider;

    public ItemTrainAdBinding(@NonNull FixedNativeAdView rootView,
            @NonNull FixedNativeAdView nativeAdView,
            @NonNull RoundFrameLayout roundFrame,
            @NonNull RoundMediaView mediaView,
            @NonNull TextView headlineText,
            @NonNull TextView bodyText,
            @NonNull TextView detailText,
            @NonNull AdChoicesView adChoicesView,
            @NonNull ImageView arrowImage,
            @NonNull View divider) {
        this.rootView = rootView;
        this.nativeAdView = nativeAdView;
        this.roundFrame = roundFrame;
        this.mediaView = mediaView;
        this.headlineText = headlineText;
        this.bodyText = bodyText;
        this.detailText = detailText;
        this.adChoicesView = adChoicesView;
        this.arrowImage = arrowImage;
        this.divider = divider;
    }

    @NonNull
    public FixedNativeAdView getRoot() {
        return rootView;
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static ItemTrainAdBinding bind(@NonNull View rootView) {
        // id is set before each lookup and left unchanged by a miss, so whichever level fails, the
        // throw at the end reads that view's id; for instance, a missing textView_detail leaves id
        // at R.id.textView_detail and skips the last three lookups.
        int id = R.id.nativeAdView;
        FixedNativeAdView nativeAdView = rootView.findViewById(id);
        if (nativeAdView != null) {
            id = R.id.roundFrame;
            RoundFrameLayout roundFrame = rootView.findViewById(id);
            if (roundFrame != null) {
                id = R.id.mediaView;
                RoundMediaView mediaView = rootView.findViewById(id);
                if (mediaView != null) {
                    id = R.id.textView_headline;
                    TextView headlineText = rootView.findViewById(id);
                    if (headlineText != null) {
                        id = R.id.textView_body;
                        TextView bodyText = rootView.findViewById(id);
                        if (bodyText != null) {
                            id = R.id.textView_detail;
                            TextView detailText = rootView.findViewById(id);
                            if (detailText != null) {
                                id = R.id.adChoicesView;
                                AdChoicesView adChoicesView = rootView.findViewById(id);
                                if (adChoicesView != null) {
                                    id = R.id.imageView_arrow;
                                    ImageView arrowImage = rootView.findViewById(id);
                                    if (arrowImage != null) {
                                        id = R.id.view_divider;
                                        View divider = rootView.findViewById(id);
                                        if (divider != null) {
                                            // Reached only at the innermost level; the cast throws
                                            // ClassCastException when the root is not a
                                            // FixedNativeAdView.
                                            return new ItemTrainAdBinding((FixedNativeAdView) rootView, nativeAdView, roundFrame, mediaView, headlineText, bodyText, detailText, adChoicesView, arrowImage, divider);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
