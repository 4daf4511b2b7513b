// Stand-in for Google Mobile Ads (play-services-ads, not served here): a plain ad service that
// answers a load with a test ad built from the request, or a no-fill error; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads: a load answers with a test native ad built from the unit id, or no fill.
 */
public class AdLoader {
    public final Context context;
    public final String adUnitId;
    public NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    public AdListener adListener;
    public boolean loading;

    public AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.nativeAdLoadedListener = builder.nativeAdLoadedListener;
        this.adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The request is ignored; only the unit id decides fill.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                LoadAdError error = MobileAds.checkFill(adUnitId);
                if (error != null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                } else if (nativeAdLoadedListener != null) {
                    NativeAd ad = new NativeAd("Test ad", "Test ad for " + adUnitId, "Open", new PlainIcon());
                    ad.adListener = adListener;
                    nativeAdLoadedListener.onNativeAdLoaded(ad);
                }
            }
        });
    }

    public static class Builder {
        public final Context context;
        public final String adUnitId;
        public NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        public AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** A test ad's icon: one solid colour. */
    public static class PlainIcon extends NativeAd.Image {
        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(Color.rgb(255, 179, 0));
        }

        @Override
        public Uri getUri() {
            return null;
        }

        @Override
        public double getScale() {
            return 1;
        }
    }
}
