/*
 * Gives typed access to the views of a native ad row, built either by inflate from the layout or
 * by bind on a view already inflated. inflate always ends in bind, so both routes apply the same
 * checks: nine child lookups in a fixed order, then a cast of the root to FixedNativeAdView. A
 * NullPointerException naming the first missing id stops the binding before the cast is reached.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import eldevik.busplus.libs.view.RoundFrameLayout;

/**
 * The views of R.layout.item_direction_ad, the native ad row of the stop map's lists.
 */
public final class ItemDirectionAdBinding {
    @NonNull
    public final FixedNativeAdView rootView;

    @NonNull
    public final FixedNativeAdView adView;

    @NonNull
    public final RoundFrameLayout mediaFrame;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView headline;

    @NonNull
    public final TextView callToAction;

    @NonNull
    public final TextView advertiser;

    @NonNull
    public final TextView badge;

    @NonNull
    public final AdChoicesView adChoices;

    @NonNull
    public final View divider;

    public ItemDirectionAdBinding(@NonNull FixedNativeAdView rootView, @NonNull FixedNativeAdView adView, @NonNull RoundFrameLayout mediaFrame, @NonNull ImageView icon, @NonNull TextView headline, @NonNull TextView callToAction, @NonNull TextView advertiser, @NonNull TextView badge, @NonNull AdChoicesView adChoices, @NonNull View divider) {
        this.rootView = rootView;
        this.adView = adView;
        this.mediaFrame = mediaFrame;
        this.icon = icon;
        this.headline = headline;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.badge = badge;
        this.adChoices = adChoices;
        this.divider = divider;
    }

    @NonNull
    public FixedNativeAdView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDirectionAdBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent lets the row's layout parameters be built for that parent,
        // while passing false keeps the returned view the row itself rather than the parent; the
        // row is attached by hand only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_direction_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDirectionAdBinding bind(@NonNull View rootView) {
        // Tracks the id being searched, so the message after the block can name the one that
        // failed.
        int id;
        missingId: {
            // findViewById also matches the view it is called on, so if the root itself carries
            // ad_view, adView is the root.
            id = R.id.ad_view;
            FixedNativeAdView adView = rootView.findViewById(id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.ad_media_frame;
            RoundFrameLayout mediaFrame = rootView.findViewById(id);
            if (mediaFrame == null) {
                break missingId;
            }

            id = R.id.ad_icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.ad_headline;
            TextView headline = rootView.findViewById(id);
            if (headline == null) {
                break missingId;
            }

            id = R.id.ad_call_to_action;
            TextView callToAction = rootView.findViewById(id);
            if (callToAction == null) {
                break missingId;
            }

            id = R.id.ad_advertiser;
            TextView advertiser = rootView.findViewById(id);
            if (advertiser == null) {
                break missingId;
            }

            id = R.id.ad_badge;
            TextView badge = rootView.findViewById(id);
            if (badge == null) {
                break missingId;
            }

            id = R.id.ad_choices;
            AdChoicesView adChoices = rootView.findViewById(id);
            if (adChoices == null) {
                break missingId;
            }

            id = R.id.ad_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            // The root cast comes last, after every lookup has succeeded.
            return new ItemDirectionAdBinding((FixedNativeAdView) rootView, adView, mediaFrame, icon, headline, callToAction, advertiser, badge, adChoices, divider);
        }
        // If both ad_icon and ad_badge are absent, the message names only ad_icon, since the block
        // breaks at the earliest failed check.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
