// Stand-in for Google Mobile Ads (play-services-ads, not served here): a plain ad service that
// answers a load with a test ad built from the request, or a no-fill error; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner: a load shows a plain test banner naming the unit id, or reports no fill.
 */
public class AdView extends FrameLayout {
    public AdSize adSize = AdSize.BANNER;
    public String adUnitId;
    public AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK throws when the ad size or unit id is unset; here a missing unit id just reports no
     * fill.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = MobileAds.checkFill(adUnitId);
                if (error != null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                    return;
                }
                removeAllViews();
                TextView banner = new TextView(getContext());
                banner.setText("Test ad: " + adUnitId);
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.BLACK);
                banner.setBackgroundColor(Color.rgb(255, 236, 179));
                float density = getResources().getDisplayMetrics().density;
                int height = adSize.getHeight() > 0 ? (int) (adSize.getHeight() * density) : LayoutParams.WRAP_CONTENT;
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                if (adListener != null) {
                    adListener.onAdLoaded();
                    adListener.onAdImpression();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
