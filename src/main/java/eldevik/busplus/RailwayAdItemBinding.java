/*
 * Holds the views of one native ad row: the ad view, its media frame, icon, headline, ad label,
 * call to action, AdChoices view and divider. bind looks each one up in a fixed order and builds
 * the binding only when all eight are found. The first missing view throws, naming its id. The
 * root itself is cast to FixedNativeAdView, so the row's layout must have that view as its root.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;

import eldevik.busplus.libs.view.RoundFrameLayout;

/**
 * The ad row among the saved routes (item_railway_ad): a native ad with its icon, headline and call to action.
 */
public final class RailwayAdItemBinding {
    /**
     * The row's own root. It is returned by getRoot and kept apart from nativeAdView, which bind
     * finds by id.
     */
    @NonNull
    public final FixedNativeAdView rootView;

    /**
     * findViewById also matches the root itself. So when the root carries the nativeAdView id,
     * this field and rootView hold the same view.
     */
    @NonNull
    public final FixedNativeAdView nativeAdView;

    /**
     * The frame that holds the ad's media.
     */
    @NonNull
    public final RoundFrameLayout mediaContainer;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView headlineText;

    @NonNull
    public final TextView adLabel;

    @NonNull
    public final TextView ctaText;

    @NonNull
    public final AdChoicesView adChoicesView;

    @NonNull
    public final View divider;

    public RailwayAdItemBinding(@NonNull FixedNativeAdView rootView,
            @NonNull FixedNativeAdView nativeAdView,
            @NonNull RoundFrameLayout mediaContainer,
            @NonNull ImageView iconView,
            @NonNull TextView headlineText,
            @NonNull TextView adLabel,
            @NonNull TextView ctaText,
            @NonNull AdChoicesView adChoicesView,
            @NonNull View divider) {
        this.rootView = rootView;
        this.nativeAdView = nativeAdView;
        this.mediaContainer = mediaContainer;
        this.iconView = iconView;
        this.headlineText = headlineText;
        this.adLabel = adLabel;
        this.ctaText = ctaText;
        this.adChoicesView = adChoicesView;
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
    public static RailwayAdItemBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so on failure it holds the view that was missing. For
        // example, a row without textView_cta reaches the throw with id set to R.id.textView_cta.
        int id = R.id.nativeAdView;
        FixedNativeAdView nativeAdView = rootView.findViewById(id);
        if (nativeAdView != null) {
            id = R.id.roundFrame;
            RoundFrameLayout mediaContainer = rootView.findViewById(id);
            if (mediaContainer != null) {
                id = R.id.imageView_icon;
                ImageView iconView = rootView.findViewById(id);
                if (iconView != null) {
                    id = R.id.textView_headline;
                    TextView headlineText = rootView.findViewById(id);
                    if (headlineText != null) {
                        id = R.id.textView_ad;
                        TextView adLabel = rootView.findViewById(id);
                        if (adLabel != null) {
                            id = R.id.textView_cta;
                            TextView ctaText = rootView.findViewById(id);
                            if (ctaText != null) {
                                id = R.id.adChoicesView;
                                AdChoicesView adChoicesView = rootView.findViewById(id);
                                if (adChoicesView != null) {
                                    id = R.id.view_divider;
                                    View divider = rootView.findViewById(id);
                                    if (divider != null) {
                                        // The root cast happens only after all eight views are
                                        // found. A root of another type therefore fails with a
                                        // ClassCastException rather than the missing-view
                                        // exception.
                                        return new RailwayAdItemBinding((FixedNativeAdView) rootView, nativeAdView, mediaContainer, iconView, headlineText, adLabel, ctaText, adChoicesView, divider);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. getResourceName turns the int id into its resource
        // name, and the message reports that name rather than the raw number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
