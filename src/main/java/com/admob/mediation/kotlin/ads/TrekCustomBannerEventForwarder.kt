/*
 * Relays Trek ad status callbacks to the AdMob custom-event banner listener. When an ad loads, a
 * new banner view is built, registered with the Trek service and passed on, while errors become
 * no-fill failures and clicks are forwarded as clicks.
 */
package com.admob.mediation.kotlin.ads

import android.content.Context
import android.view.View

import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.trek.ads.TrekAd
import com.dalvovel.net.trek.ads.TrekAdStatusCallBack
import com.dalvovel.net.trek.ads.TrekBannerView
import com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener

class TrekCustomBannerEventForwarder(
    private val context: Context,
    private val trekService: TrekAd,
    private val customEventBannerListener: CustomEventBannerListener
) :
    TrekAdStatusCallBack {
    override fun onAdLoaded(adData: AdData) {
        // The view is created here, so each loaded ad gets its own fresh banner view with no XML
        // attributes.
        val trekBannerView = TrekBannerView(context, null)
        trekService.registerBannerAd(context, trekBannerView, adData)
        customEventBannerListener.onAdLoaded(trekBannerView)
    }

    override fun onAdError(message: String) {
        "onAdError: $message".log()
        customEventBannerListener.onAdFailedToLoad(ERROR_CODE_NO_FILL)
    }

    override fun onAdClicked(adData: AdData) {
        customEventBannerListener.onAdClicked()
    }

    override fun onAdImpression(view: View) {
    }
}
