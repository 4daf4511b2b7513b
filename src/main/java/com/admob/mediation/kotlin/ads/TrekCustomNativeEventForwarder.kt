/*
 * Relays Trek ad status callbacks to the AdMob custom-event native listener. A loaded ad is mapped
 * into a TrekUnifiedNativeAdMapper, and NATIVE or SUPR_AD ads are also stored through AdProvider
 * so TrekAdmobAdViewBinder can register them once the ad's container view is bound. Errors, clicks
 * and impressions pass straight through.
 */
package com.admob.mediation.kotlin.ads

import android.content.Context
import android.view.View

import com.admob.mediation.kotlin.AdProvider
import com.admob.mediation.kotlin.BindAdDataDto
import com.admob.mediation.kotlin.TrekAdmobAdType
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.trek.ads.TrekAd
import com.dalvovel.net.trek.ads.TrekAdStatusCallBack
import com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener

class TrekCustomNativeEventForwarder(
    private val context: Context,
    private val trekService: TrekAd,
    private val customEventNativeListener: CustomEventNativeListener
) :
    TrekAdStatusCallBack {
    override fun onAdLoaded(adData: AdData) {
        val adMapper = TrekUnifiedNativeAdMapper()
        adMapper.setNativeData(adData)

        // Any other adType stores no bind entry, so the binder finds nothing to register for it,
        // though the listener still receives the mapper.
        when (adData.adType) {
            TrekAdmobAdType.NATIVE.value -> {
                val bindAdDataDto =
                    BindAdDataDto(TrekAdmobAdType.NATIVE.value, adData, trekService, null)
                AdProvider.addBindAdDataDtoToList(bindAdDataDto)
            }
            TrekAdmobAdType.SUPR_AD.value -> {
                // This must run before trekMediaView is read, because that property is lateinit
                // and would throw if unset.
                adMapper.setTrekMediaView(context)
                val bindAdDataDto = BindAdDataDto(
                    TrekAdmobAdType.SUPR_AD.value,
                    adData,
                    trekService,
                    adMapper.trekMediaView
                )
                AdProvider.addBindAdDataDtoToList(bindAdDataDto)
            }
        }

        customEventNativeListener.onAdLoaded(adMapper)
    }

    override fun onAdError(message: String) {
        "onAdError: $message".log()
        // Every error reaches AdMob as no-fill, whatever its message.
        customEventNativeListener.onAdFailedToLoad(ERROR_CODE_NO_FILL)
    }

    override fun onAdClicked(adData: AdData) {
        customEventNativeListener.onAdClicked()
    }

    override fun onAdImpression(view: View) {
        customEventNativeListener.onAdImpression()
    }
}
