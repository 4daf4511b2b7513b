// Stand-in for the Vpon ad SDK (not served here): a plain ad service. An ad loads, or fails with
// no fill, by the request; nothing is fetched but the native ad's images.
package com.vpon.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A full-screen ad: a load readies it; show() opens a full-screen test page naming the license
 * key, and a tap closes it.
 */
public class VponInterstitialAd {
    public final Context context;
    public final String licenseKey;
    public VponAdListener adListener;
    public boolean ready;

    public VponInterstitialAd(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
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
                ready = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView page = new TextView(context);
        page.setText("Vpon test ad\n" + licenseKey);
        page.setGravity(Gravity.CENTER);
        page.setTextColor(Color.WHITE);
        page.setTextSize(24);
        page.setBackgroundColor(Color.rgb(21, 101, 192));
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(page);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdImpression();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
