/*
 * Keeps the views of a metro station's ad row in final fields, looked up once by bind. The lookups
 * run in alphabetical order of their id names, adChoices through titleText. The first null result
 * ends the binding with a NullPointerException naming that id. The root is cast to
 * FixedNativeAdView only when all eight children have been found.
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
 * The native ad row of a metro station sheet (item_metro_ad).
 */
public final class ItemMetroAdBinding {
    @NonNull
    public final FixedNativeAdView rootView;

    @NonNull
    public final AdChoicesView adChoices;

    @NonNull
    public final TextView adLabel;

    @NonNull
    public final FixedNativeAdView adView;

    @NonNull
    public final TextView callToAction;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final RoundFrameLayout mediaLayout;

    @NonNull
    public final TextView titleText;

    public ItemMetroAdBinding(@NonNull FixedNativeAdView rootView, @NonNull AdChoicesView adChoices, @NonNull TextView adLabel, @NonNull FixedNativeAdView adView, @NonNull TextView callToAction, @NonNull View divider, @NonNull ImageView iconView, @NonNull RoundFrameLayout mediaLayout, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.adChoices = adChoices;
        this.adLabel = adLabel;
        this.adView = adView;
        this.callToAction = callToAction;
        this.divider = divider;
        this.iconView = iconView;
        this.mediaLayout = mediaLayout;
        this.titleText = titleText;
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
    public static ItemMetroAdBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so on an early exit it names the view that was
        // missing.
        int id;
        // Each break jumps past the return to the throw; the return is reached only with every
        // field non-null.
        missingId: {
            id = R.id.adChoices;
            AdChoicesView adChoices = rootView.findViewById(id);
            if (adChoices == null) {
                break missingId;
            }
            id = R.id.adLabel;
            TextView adLabel = rootView.findViewById(id);
            if (adLabel == null) {
                break missingId;
            }
            // findViewById also matches the view it is called on, so adView is the root itself
            // when the root carries R.id.adView; otherwise it is a descendant.
            id = R.id.adView;
            FixedNativeAdView adView = rootView.findViewById(id);
            if (adView == null) {
                break missingId;
            }
            id = R.id.callToAction;
            TextView callToAction = rootView.findViewById(id);
            if (callToAction == null) {
                break missingId;
            }
            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }
            id = R.id.iconView;
            ImageView iconView = rootView.findViewById(id);
            if (iconView == null) {
                break missingId;
            }
            id = R.id.mediaLayout;
            RoundFrameLayout mediaLayout = rootView.findViewById(id);
            if (mediaLayout == null) {
                break missingId;
            }
            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }
            // A root of another type fails here with ClassCastException, not at the start, since
            // the cast follows the lookups.
            return new ItemMetroAdBinding((FixedNativeAdView) rootView, adChoices, adLabel, adView, callToAction, divider, iconView, mediaLayout, titleText);
        }
        // A row lacking both callToAction and iconView reports callToAction, which is checked
        // fourth, before iconView in sixth place.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
