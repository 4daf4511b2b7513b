package eldevik.busplus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eldevik.busplus.activity.SubscribeActivity;

import java.util.List;

/**
 * The app's ads: the ads-free gates, native ad loading and binding, house ads in place of a native
 * ad that didn't load, and the interstitial. The gates read the purchases SplashActivity restores
 * from Play Billing at every start: "pref_subscribe" holds the subscription SKUs as a JSON list
 * (null until restored). In-app items ("pref_iap") buy single colour themes (ThemeHelper), not
 * the ads-free state.
 */
public class NativeAdHelper {

    /**
     * A user without a subscription is a free user.
     */
    public static boolean isFreeUser(Context context) {
        // Gson gives null for a null string, so a pref not yet written reads as no subscription.
        List<String> subscriptions = new Gson().fromJson(PrefUtil.getString(context, "pref_subscribe", null),
                new TypeToken<List<String>>() {
                }.getType());
        // Both null and an empty list count as free, so ads show until SplashActivity has restored
        // at least one subscription SKU.
        return subscriptions == null || subscriptions.isEmpty();
    }

    /**
     * Free users see ads: native ads in the lists, house ads, the interstitial and the widget's ad
     * cell (which costs the widget its ninth stop).
     */
    public static boolean isAdEnabled(Context context) {
        return isFreeUser(context);
    }

    /**
     * Whether a list shows its ad row: ads are on and a native ad has loaded.
     */
    public static boolean shouldShowAd(Context context, NativeAd nativeAd) {
        // Without a house ad, only a loaded native ad makes the row show.
        return shouldShowAd(context, nativeAd, null);
    }

    /**
     * Whether a list shows its ad row: ads are on and a native ad or a house ad is held.
     */
    public static boolean shouldShowAd(Context context, NativeAd nativeAd, AdLoadError houseAd) {
        return isAdEnabled(context) && (nativeAd != null || houseAd != null);
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Loads a native ad for a free user; nothing happens for a subscriber. The callback gets the ad,
     * or a house ad when none loaded. A click on the ad is handed to onAdClick (the lists load a
     * new ad then).
     */
    public static void loadNativeAd(final Context context, String adUnitId, final View.OnClickListener onAdClick,
                                    final NativeAdCallback callback) {
        // For a subscriber no request is made and the callback is never called, so callers must
        // not wait on it.
        if (!isAdEnabled(context)) {
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        callback.onAdLoaded(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // The cause of the failure is dropped; every failed load is answered with
                        // a house ad in the same way.
                        callback.onAdFailed(AdLoadError.load(context));
                    }

                    @Override
                    public void onAdClicked() {
                        if (onAdClick != null) {
                            // The listener gets a null view, so it must not use its argument.
                            onAdClick.onClick(null);
                        }
                    }
                })
                .build();
        // Each call builds a new loader and asks for one ad.
        adLoader.loadAd(createAdRequest());
    }

    public static void bindNativeAd(NativeAd nativeAd, FixedNativeAdView adView, ViewGroup mediaFrame, TextView headlineView,
                                    TextView bodyView, TextView callToActionView, ImageView iconView,
                                    AdChoicesView adChoicesView) {
        // With no media view, the frame shows only when the ad has an icon.
        bindNativeAd(nativeAd, adView, mediaFrame, headlineView, bodyView, callToActionView, iconView, null, adChoicesView);
    }

    /**
     * Shows a native ad in an ad row: its texts and icon go into the given views (null for a view the
     * row lacks), which are registered on the ad view with the ad. The rounded frame around the icon
     * or media view hides when there is neither.
     */
    public static void bindNativeAd(NativeAd nativeAd, FixedNativeAdView adView, ViewGroup mediaFrame, TextView headlineView,
                                    TextView bodyView, TextView callToActionView, ImageView iconView, MediaView mediaView,
                                    AdChoicesView adChoicesView) {
        // Nothing to bind; the row keeps whatever it showed before.
        if (nativeAd == null || adView == null) {
            return;
        }
        if (headlineView != null) {
            headlineView.setText(nativeAd.getHeadline());
            adView.setHeadlineView(headlineView);
        }
        if (bodyView != null) {
            bodyView.setText(nativeAd.getBody());
            adView.setBodyView(bodyView);
        }
        if (callToActionView != null) {
            callToActionView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToActionView);
        }
        // An icon needs both a view and an image in the ad; hasIcon also decides the frame's
        // visibility below.
        boolean hasIcon = iconView != null && nativeAd.getIcon() != null;
        if (hasIcon) {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.setIconView(iconView);
        }
        if (mediaView != null) {
            adView.setMediaView(mediaView);
        }
        if (mediaFrame != null) {
            // The frame hides only when there is neither an icon nor a media view.
            mediaFrame.setVisibility(hasIcon || mediaView != null ? View.VISIBLE : View.GONE);
        }
        if (adChoicesView != null) {
            adView.setAdChoicesView(adChoicesView);
        }
        // The ad is set last, after every asset view is registered on the ad view, as the ads SDK
        // expects.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Shows an interstitial to a free user, as soon as it loads.
     */
    public static void showInterstitialIfNeeded(final Activity activity) {
        if (!isAdEnabled(activity)) {
            return;
        }
        // A new interstitial is loaded on every call. A failed load is not handled, so nothing
        // shows then.
        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", createAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The load answers later; by then the activity may be closing, and the ad is then
                // dropped.
                if (!activity.isFinishing()) {
                    interstitialAd.show(activity);
                }
            }
        });
    }

    /**
     * The ads-free subscription page, where a house ad without an intent leads.
     */
    public static void openPurchasePage(Activity activity) {
        Intent intent = new Intent(activity, SubscribeActivity.class);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
    }
}
