/*
 * Holds the views of the bike-station native ad row and builds them from an already inflated row.
 * bind looks up each child by id in a fixed order and stops at the first one not found, throwing
 * with that id's resource name. The root view is not looked up: it is cast to FixedNativeAdView
 * and serves as both nativeAdView and getRoot.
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
 * The views of R.layout.item_bike_ad, the native ad row of the nearby bike station list.
 */
public final class AdBikeItemBinding {
    @NonNull
    public final FixedNativeAdView nativeAdView;

    @NonNull
    public final RoundFrameLayout mediaLayout;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView headlineText;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final TextView callToActionText;

    @NonNull
    public final AdChoicesView adChoicesView;

    @NonNull
    public final View divider;

    public AdBikeItemBinding(@NonNull FixedNativeAdView nativeAdView, @NonNull RoundFrameLayout mediaLayout, @NonNull ImageView iconView,
            @NonNull TextView headlineText, @NonNull TextView bodyText, @NonNull TextView callToActionText,
            @NonNull AdChoicesView adChoicesView, @NonNull View divider) {
        this.nativeAdView = nativeAdView;
        this.mediaLayout = mediaLayout;
        this.iconView = iconView;
        this.headlineText = headlineText;
        this.bodyText = bodyText;
        this.callToActionText = callToActionText;
        this.adChoicesView = adChoicesView;
        this.divider = divider;
    }

    @NonNull
    public FixedNativeAdView getRoot() {
        return nativeAdView;
    }

    @NonNull
    public static AdBikeItemBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it still holds the id of the view that
        // was not found.
        int id;
        // A break from this labeled block skips the return and reaches the throw below; the only
        // normal way out of the block is the return.
        missingId: {
            id = R.id.view_media;
            RoundFrameLayout mediaLayout = rootView.findViewById(id);
            if (mediaLayout == null) {
                break missingId;
            }

            id = R.id.imageView_icon;
            ImageView iconView = rootView.findViewById(id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.textView_headline;
            TextView headlineText = rootView.findViewById(id);
            if (headlineText == null) {
                break missingId;
            }

            id = R.id.textView_body;
            TextView bodyText = rootView.findViewById(id);
            if (bodyText == null) {
                break missingId;
            }

            id = R.id.textView_cta;
            TextView callToActionText = rootView.findViewById(id);
            if (callToActionText == null) {
                break missingId;
            }

            id = R.id.adChoicesView;
            AdChoicesView adChoicesView = rootView.findViewById(id);
            if (adChoicesView == null) {
                break missingId;
            }

            id = R.id.view_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            // The root is cast, not checked, so a root of another type throws ClassCastException
            // here instead of the missing-view error.
            return new AdBikeItemBinding((FixedNativeAdView) rootView, mediaLayout, iconView, headlineText, bodyText, callToActionText,
                    adChoicesView, divider);
        }
        // getResourceName gives the full name in package:type/entry form; for example, a row
        // without the divider gives a message ending in id/view_divider.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
