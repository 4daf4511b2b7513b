package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The native ad view the app's ad layouts use as their root; NativeAdHelper.bindNativeAd registers
 * the asset views and the ad on it.
 */
public class FixedNativeAdView extends NativeAdView {

    /**
     * Both constructors are kept so the view can be created in code and inflated from XML.
     */
    public FixedNativeAdView(Context context) {
        super(context);
    }

    public FixedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
