/*
 * Maps a Trek AdData onto an AdMob unified native ad: its text fields, icon and images, fixed
 * empty price and store, and the whole ad converted into extras. setNativeData fills the ad, and
 * the native forwarder calls setTrekMediaView for SUPR_AD ads to supply the media view.
 */
package com.admob.mediation.kotlin.ads

import android.content.Context
import android.os.Bundle
import androidx.core.net.toUri

import com.admob.mediation.kotlin.TrekAdmobDataKey
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.dto.mftc.response.Img
import com.dalvovel.net.trek.ads.TrekMediaView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

import com.google.gson.Gson

class TrekUnifiedNativeAdMapper : UnifiedNativeAdMapper() {

    lateinit var trekMediaView: TrekMediaView
        private set

    init {
        // Clicks and impressions are reported by the adapter through the forwarder's callbacks,
        // rather than recorded by the AdMob SDK.
        setOverrideClickHandling(true)
        setOverrideImpressionRecording(true)
    }

    private fun setTrekImagesToAdmobImages(items: List<Img>) {
        val imageList = mutableListOf<NativeAd.Image>()
        items.forEach {
            // Each image carries only a URI, with no drawable supplied.
            imageList.add(TrekNativeMappedImage(null, it.src.toUri(), 0.0))
        }
        setImages(imageList)
    }

    fun setNativeData(adData: AdData) {
        headline = adData.title ?: ""
        body = adData.text ?: ""
        callToAction = adData.callToAction ?: ""
        advertiser = adData.advertiserName ?: ""
        icon = TrekNativeMappedImage(null, adData.imgIconHd.toUri(), 0.0)
        setTrekImagesToAdmobImages(adData.imgs)
        price = ""
        starRating = 0.0
        store = ""

        // Convert the Trek ad data into the mediation AdData type through JSON
        val adDataBundle = Bundle()
        // The JSON round trip copies fields whose names match between the two AdData classes, and
        // fields that don't match are not set.
        val json: String = Gson().toJson(adData)
        adDataBundle.putSerializable(
            TrekAdmobDataKey.AD_DATA,
            Gson().fromJson(json, com.admob.mediation.kotlin.AdData::class.java)
        )
        extras = adDataBundle
    }

    fun setTrekMediaView(context: Context) {
        trekMediaView = TrekMediaView(context, null)
        mediaView = trekMediaView
    }
}
