package com.dalvovel.net.trek.ads

import android.view.View
import com.dalvovel.net.dto.mftc.response.AdData

/**
 * What a TrekAd tells its owner: the ad loaded or failed, was clicked, or made an impression.
 */
interface TrekAdStatusCallBack {
    fun onAdLoaded(adData: AdData)

    /**
     * The message is the failed resource's message, or "The ad expired." for an ad that has
     * already expired.
     */
    fun onAdError(message: String)

    fun onAdClicked(adData: AdData)

    fun onAdImpression(view: View)
}
