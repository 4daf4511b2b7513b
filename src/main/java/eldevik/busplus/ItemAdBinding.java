/*
 * Gathers the ad row's child views into typed final fields, so code that fills in a native ad
 * reaches each view without another lookup. bind is the way in: it casts the root and finds each
 * child by id in a fixed order. It then either returns a binding with every field set or throws a
 * NullPointerException naming the first id not found. rootView and nativeAdView hold the same
 * object, since bind passes the root for both.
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
 * The views of R.layout.item_stop_ad (the bike list's ad row, item_bike_ad), the ad row of a home collection.
 */
public final class ItemAdBinding {
    @NonNull
    public final FixedNativeAdView rootView;

    @NonNull
    public final FixedNativeAdView nativeAdView;

    @NonNull
    public final RoundFrameLayout mediaContainer;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView headline;

    @NonNull
    public final TextView body;

    @NonNull
    public final TextView callToAction;

    @NonNull
    public final AdChoicesView adChoices;

    @NonNull
    public final View divider;

    public ItemAdBinding(@NonNull FixedNativeAdView rootView, @NonNull FixedNativeAdView nativeAdView, @NonNull RoundFrameLayout mediaContainer, @NonNull ImageView icon, @NonNull TextView headline, @NonNull TextView body, @NonNull TextView callToAction, @NonNull AdChoicesView adChoices, @NonNull View divider) {
        this.rootView = rootView;
        this.nativeAdView = nativeAdView;
        this.mediaContainer = mediaContainer;
        this.icon = icon;
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.adChoices = adChoices;
        this.divider = divider;
    }

    @NonNull
    public FixedNativeAdView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAdBinding bind(@NonNull View rootView) {
        // id holds the id of the lookup in progress, so after a break it is the one that failed;
        // the root cast below runs before any lookup, so a root of another type fails with
        // ClassCastException instead.
        int id;
        // Any failed lookup breaks out of this labelled block to the throw after it; only a
        // complete set of views reaches the return.
        missingId: {
            // The row's root is the native ad view itself.
            FixedNativeAdView nativeAdView = (FixedNativeAdView) rootView;
            id = R.id.view_media;
            RoundFrameLayout mediaContainer = rootView.findViewById(id);
            if (mediaContainer == null) {
                break missingId;
            }

            id = R.id.imageView_icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.textView_headline;
            TextView headline = rootView.findViewById(id);
            if (headline == null) {
                break missingId;
            }

            id = R.id.textView_body;
            TextView body = rootView.findViewById(id);
            if (body == null) {
                break missingId;
            }

            id = R.id.textView_cta;
            TextView callToAction = rootView.findViewById(id);
            if (callToAction == null) {
                break missingId;
            }

            id = R.id.adChoicesView;
            AdChoicesView adChoices = rootView.findViewById(id);
            if (adChoices == null) {
                break missingId;
            }

            id = R.id.view_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            return new ItemAdBinding((FixedNativeAdView) rootView, nativeAdView, mediaContainer, icon, headline, body, callToAction, adChoices, divider);
        }
        // getResourceName gives the full package:type/name text, so a missing divider is reported
        // with a name ending in id/view_divider.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
