/*
 * Adapts Trek ads to AdMob custom-event mediation for native and banner requests. Both formats
 * pass the server parameter to loadTrekAd. It parses the parameter with Gson and fails the request
 * unless placeUid and clientId are both non-empty. Otherwise it builds a TrekAd, sets a
 * format-specific forwarder as its status callback and starts the load. Each custom event keeps
 * the returned TrekAd so that onDestroy can release it.
 */
package com.admob.mediation.kotlin.ads

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.admob.mediation.kotlin.ServerParameterDto
import com.admob.mediation.kotlin.extension.reflectionTrekService
import com.dalvovel.net.trek.ads.TrekAd
import com.dalvovel.net.trek.ads.TrekAdStatusCallBack
import com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventListener
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.google.gson.Gson

/**
 * The custom events AdMob creates by class name: the server parameter is the JSON
 * {"placeUid": ..., "clientId": ...}; each request loads one Trek ad through a forwarder.
 */
class TrekCustomEventNative : CustomEventNative {
    /**
     * Holds loadTrekAd's result, so it is null after an invalid server parameter and onDestroy
     * then does nothing.
     */
    private var trekAd: TrekAd? = null

    override fun requestNativeAd(
        context: Context, listener: CustomEventNativeListener, serverParameter: String?,
        mediationAdRequest: NativeMediationAdRequest?, customEventExtras: Bundle?
    ) {
        // The forwarder is created inside loadTrekAd, after the TrekAd exists, because the
        // forwarder takes that ad as its argument.
        trekAd = loadTrekAd(context, serverParameter, listener) { TrekCustomNativeEventForwarder(context, it, listener) }
    }

    override fun onDestroy() {
        trekAd?.destroy()
    }

    override fun onPause() {
    }

    override fun onResume() {
    }
}

class TrekCustomEventBanner : CustomEventBanner {
    private var trekAd: TrekAd? = null

    override fun requestBannerAd(
        context: Context, listener: CustomEventBannerListener, serverParameter: String?, size: AdSize?,
        mediationAdRequest: MediationAdRequest?, customEventExtras: Bundle?
    ) {
        trekAd = loadTrekAd(context, serverParameter, listener) { TrekCustomBannerEventForwarder(context, it, listener) }
    }

    override fun onDestroy() {
        trekAd?.destroy()
    }

    override fun onPause() {
    }

    override fun onResume() {
    }
}

/**
 * Without a placeUid and a clientId the request is invalid and nothing is loaded.
 */
private fun loadTrekAd(
    context: Context, serverParameter: String?, listener: CustomEventListener,
    forwarder: (TrekAd) -> TrekAdStatusCallBack
): TrekAd? {
    val parameters = try {
        // Gson returns null for a null or empty string and throws on malformed JSON; both cases
        // leave parameters null.
        Gson().fromJson(serverParameter, ServerParameterDto::class.java)
    } catch (e: Exception) {
        null
    }
    val placeUid = parameters?.placeUid
    val clientId = parameters?.clientId
    // Example: {"placeUid":"p1"} has no clientId, so clientId is null and the listener gets
    // ERROR_CODE_INVALID_REQUEST.
    if (placeUid.isNullOrEmpty() || clientId.isNullOrEmpty()) {
        "invalid server parameter: $serverParameter".log()
        listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST)
        return null
    }
    return TrekAd(context, placeUid, clientId).apply {
        reflectionTrekService()
        // The callback is set before loadAd because TrekAd's onTrekAd reports results only through
        // a callback that is already set.
        setTrekAdStatusCallBack(forwarder(this))
        loadAd()
    }
}

/**
 * Debug log under the tag TrekMediation; here it records a rejected server parameter.
 */
internal fun String.log() {
    Log.d("TrekMediation", this)
}
