package com.admob.mediation.kotlin

import android.view.View

import com.dalvovel.net.trek.ads.TrekAd
import com.dalvovel.net.trek.ads.TrekMediaView

object TrekAdmobAdViewBinder {

    fun bindingAdView(adData: AdData, adContainer: View) {
        try {
            for (bindAdDataDto in AdProvider.bindAdDataSet) {
                val mediationName: String = bindAdDataDto.adType
                val responseAdData: com.dalvovel.net.dto.mftc.response.AdData = bindAdDataDto.adData
                val trekService: TrekAd = bindAdDataDto.trekAd
                val trekMediaView: TrekMediaView? = bindAdDataDto.trekMediaView

                // Only the entry whose unitInstanceId matches the ad being bound is registered;
                // other entries are skipped. A registered entry leaves the set, so bound ads
                // and their media views are not held for the life of the process.
                if(responseAdData.unitInstanceId == adData.unitInstanceId){
                    when(mediationName){
                        TrekAdmobAdType.NATIVE.value -> {
                            trekService.registerNativeAd(adContainer.context, adContainer, responseAdData)
                            AdProvider.bindAdDataSet.remove(bindAdDataDto)
                            break
                        }
                        TrekAdmobAdType.SUPR_AD.value -> {
                            trekMediaView?.let {
                                trekService.registerSuprAd(adContainer.context, adContainer, it, responseAdData)
                                AdProvider.bindAdDataSet.remove(bindAdDataDto)
                                // Returns only when a media view is present; a SUPR_AD entry
                                // without one falls through and the loop keeps scanning.
                                return
                            }
                        }
                    }
                }
            }
        }catch (ex: Exception){
            // Any failure while registering surfaces to the caller as IllegalArgumentException
            // carrying the original exception's text.
            throw IllegalArgumentException(ex.toString())
        }
    }
}
