/*
 * Gathers the views of a native ad row so ad code can reach its icon, headline, body,
 * call-to-action, ad-choices mark and media frame in one place. bind looks up seven children in a
 * set order and aborts at the first absent one with an exception naming its resource. On success
 * the root itself, cast to FixedNativeAdView, becomes adView, and getRoot returns it as the view
 * to add to the list.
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
 * The views of R.layout.item_search_bar_ad, the native ad row at the top of a search bar's suggestions.
 */
public final class ItemSearchBarAdBinding {
    /**
     * The row's root: the same object given to bind, so it both encloses the ad assets and is the
     * view placed in the list.
     */
    @NonNull
    public final FixedNativeAdView adView;

    /**
     * Found under R.id.view_media, the id the layout gives this frame.
     */
    @NonNull
    public final RoundFrameLayout roundFrameLayout;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView headlineView;

    @NonNull
    public final TextView bodyView;

    @NonNull
    public final TextView callToActionView;

    @NonNull
    public final AdChoicesView adChoicesView;

    @NonNull
    public final View divider;

    public ItemSearchBarAdBinding(@NonNull FixedNativeAdView adView, @NonNull RoundFrameLayout roundFrameLayout, @NonNull ImageView iconView,
            @NonNull TextView headlineView, @NonNull TextView bodyView, @NonNull TextView callToActionView,
            @NonNull AdChoicesView adChoicesView, @NonNull View divider) {
        this.adView = adView;
        this.roundFrameLayout = roundFrameLayout;
        this.iconView = iconView;
        this.headlineView = headlineView;
        this.bodyView = bodyView;
        this.callToActionView = callToActionView;
        this.adChoicesView = adChoicesView;
        this.divider = divider;
    }

    @NonNull
    public FixedNativeAdView getRoot() {
        return adView;
    }

    @NonNull
    public static ItemSearchBarAdBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.view_media;
            RoundFrameLayout roundFrameLayout = rootView.findViewById(id);
            if (roundFrameLayout == null) {
                break missingId;
            }

            id = R.id.imageView_icon;
            ImageView iconView = rootView.findViewById(id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.textView_headline;
            TextView headlineView = rootView.findViewById(id);
            if (headlineView == null) {
                break missingId;
            }

            id = R.id.textView_body;
            TextView bodyView = rootView.findViewById(id);
            if (bodyView == null) {
                break missingId;
            }

            id = R.id.textView_cta;
            TextView callToActionView = rootView.findViewById(id);
            if (callToActionView == null) {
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

            // Reached only after all seven lookups succeed; the cast throws ClassCastException
            // when the root is some other view type, so this binding fits only a layout whose top
            // element is a FixedNativeAdView.
            return new ItemSearchBarAdBinding((FixedNativeAdView) rootView, roundFrameLayout, iconView, headlineView, bodyView, callToActionView,
                    adChoicesView, divider);
        }
        // id names the first child not found, since each failed check leaves it set and breaks out
        // at once.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
