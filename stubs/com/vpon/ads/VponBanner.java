// Stand-in for the Vpon ad SDK (not served here): a plain ad service. An ad loads, or fails with
// no fill, by the request; nothing is fetched but the native ad's images.
package com.vpon.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view: a load shows a plain test banner naming the license key; it reports its
 * impression once it is on screen, and a tap as a click.
 */
public class VponBanner extends FrameLayout {
    public final String licenseKey;
    public final VponAdSize adSize;
    public VponAdListener adListener;
    public boolean loaded;
    public boolean impressionReported;

    public VponBanner(Context context, String licenseKey, VponAdSize adSize) {
        super(context);
        this.licenseKey = licenseKey;
        this.adSize = adSize;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(VponAdRequest request) {
        VponAdRequest.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                VponAdRequest.VponErrorCode error = VponAdRequest.checkFill(licenseKey);
                if (error != null) {
                    adListener.onAdFailedToLoad(error.getErrorCode());
                    return;
                }
                showTestBanner();
                loaded = true;
                adListener.onAdLoaded();
                reportImpression();
            }
        });
    }

    public void showTestBanner() {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Vpon test ad: " + licenseKey);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(21, 101, 192));
        float density = getResources().getDisplayMetrics().density;
        addView(banner, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density), Gravity.CENTER));
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    public void reportImpression() {
        if (loaded && !impressionReported && isAttachedToWindow() && adListener != null) {
            impressionReported = true;
            adListener.onAdImpression();
        }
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
