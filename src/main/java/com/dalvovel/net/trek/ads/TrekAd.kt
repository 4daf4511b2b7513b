package com.dalvovel.net.trek.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.dalvovel.net.BuildConfig
import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.dto.mftc.request.MftcAdBo
import com.dalvovel.net.dto.mftc.request.Payload
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.extension.getVisibilityPercents
import com.dalvovel.net.extension.nativeAdClickAction
import com.dalvovel.net.network.Resource
import com.dalvovel.net.network.Status
import com.dalvovel.net.trek.base.IBaseDalvovelService
import com.dalvovel.net.trek.om.OmAdSession
import com.dalvovel.net.trek.om.OmViewability
import com.dalvovel.net.utils.trek_sdk_settings.DeviceUtils
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils
import com.dalvovel.net.utils.trek_sdk_settings.UserInfoUtils
import com.google.gson.JsonObject

/**
 * The SDK's entry: loads one ad for a place and registers the views that show it. The first
 * TrekAd of a process sets the SDK up (caches, device description, Open Measurement). Results go
 * to the TrekAdStatusCallBack.
 */
class TrekAd(
    private val context: Context,
    private val placeUid: String,
    clientId: String,
) : IBaseDalvovelService, TrekAdApiModel.OnTrekAdListener {

    companion object {
        /**
         * Process-wide. It is set by the first TrekAd and never reset, so later instances skip the
         * setup.
         */
        private var isInitialized = false

        private fun initialize(context: Context) {
            if (isInitialized) return
            isInitialized = true
            TrekSdkSettingsUtils.initBackgroundHolderCache(context)
            TrekSdkSettingsUtils.initUnitInstanceIdCache(context)
            DeviceUtils.setDevice(context)
            OmViewability.activateOm(context)
        }
    }

    /**
     * The mediation that loads this SDK; a mediation adapter sets both (AdMob's by reflection).
     */
    private var mediationVersion: String = ""
    /**
     * Stays "" and 0 unless an adapter sets them. loadAd sends whatever they hold at that moment.
     */
    private var mediationVersionCode: Int = 0

    private var trekAdStatusCallBack: TrekAdStatusCallBack? = null
    private val trekAdApiModel = TrekAdApiModel(context)
    private val omAdSession = OmAdSession()
    /**
     * Uses the main looper because the impression checks read view state, which belongs to the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        TrekSdkSettingsUtils.setClientId(clientId)
        // The application context is used so that the process-wide setup holds no activity.
        initialize(context.applicationContext)
        // Results of postMftcAd come back through onTrekAd.
        trekAdApiModel.setOnTrekAdListener(this)
    }

    /**
     * Returns this for chaining. Every callback call is a ?. call, so a result that arrives before
     * this is set is dropped.
     */
    fun setTrekAdStatusCallBack(trekAdStatusCallBack: TrekAdStatusCallBack): TrekAd {
        this.trekAdStatusCallBack = trekAdStatusCallBack
        return this
    }

    fun loadAd() {
        trekAdApiModel.postMftcAd(
            MftcAdBo(
                DeviceUtils.device,
                UserInfoUtils.userInfo,
                TrekSdkSettingsUtils.SDK_VERSION,
                BuildConfig.SDK_VERSION_CODE.toInt(),
                mediationVersion,
                mediationVersionCode,
                placeUid,
                Payload("", JsonObject())
            )
        )
    }

    /**
     * An ad that has already expired is an error, as is a failed request.
     */
    override fun onTrekAd(resource: Resource<AdData>) {
        val adData = resource.data
        when {
            // A failed status and missing data both report the resource's message.
            resource.status != Status.SUCCESS || adData == null -> trekAdStatusCallBack?.onAdError(resource.message)
            // Expiry is checked here at load and again on every impression check.
            adData.isExpired() -> trekAdStatusCallBack?.onAdError("The ad expired.")
            else -> trekAdStatusCallBack?.onAdLoaded(adData)
        }
    }

    /**
     * The whole ad view is clickable and counts its impression when enough of it is on screen.
     */
    fun registerNativeAd(context: Context, adView: View, adData: AdData) {
        omAdSession.initNativeAdSession(adView, adData)
        adView.setOnClickListener { it.nativeAdClickAction(trekAdApiModel, trekAdStatusCallBack, adData) }
        // A native ad starts watching for its impression as soon as it is registered.
        watchImpression(adView, adData) {}
    }

    /**
     * As a native ad, with the creative played in the media view; a web creative counts its
     * impression only once its page has loaded, and then tells the page.
     */
    fun registerSuprAd(context: Context, adView: View, trekMediaView: TrekMediaView, adData: AdData) {
        omAdSession.initNativeAdSession(adView, adData)
        adView.setOnClickListener { it.nativeAdClickAction(trekAdApiModel, trekAdStatusCallBack, adData) }
        (context as? LifecycleOwner)?.let { trekMediaView.setAutoLifeCycle(it.lifecycle) }
        trekMediaView.setTrekAdApiModel(trekAdApiModel).setTrekAdStatusListener(trekAdStatusCallBack)
            .applySuprAd(adData) {
                // Starts only when applySuprAd calls back.
                watchImpression(adView, adData) { trekMediaView.notifyCatRunRecordImpression() }
            }
        // A video ad also starts watching at once. Both watchers check the unit-instance cache, so
        // only the first to pass reports.
        if (adData.isVideoAd()) watchImpression(adView, adData) {}
    }

    fun registerBannerAd(context: Context, trekBannerView: TrekBannerView, adData: AdData) {
        omAdSession.initNativeAdSession(trekBannerView, adData)
        (context as? LifecycleOwner)?.let { trekBannerView.setAutoLifeCycle(it.lifecycle) }
        trekBannerView.setTrekAdApiModel(trekAdApiModel).setTrekAdStatusListener(trekAdStatusCallBack)
            .applyBannerAd(adData) {
                watchImpression(trekBannerView, adData) { trekBannerView.notifyCatRunRecordImpression() }
            }
    }

    /**
     * Checks every impSetting.impRefreshMillis whether impDetectPercent of the view is on screen.
     * The first time it is, the impression is reported (the ad's URL, third-party URLs, Open
     * Measurement), once for each unit instance. An expired ad reports none.
     */
    private fun watchImpression(view: View, adData: AdData, onImpression: () -> Unit) {
        handler.post(object : Runnable {
            override fun run() {
                // Either case ends the loop for good: an expired ad, or a unit instance already
                // reported by any watcher, returns without rescheduling.
                if (adData.isExpired() || TrekSdkSettingsUtils.unitInstanceIdCache[adData.unitInstanceId] != null) return
                if (getVisibilityPercents(view) < adData.impSetting.impDetectPercent) {
                    // The interval is floored at 100 ms so a zero or negative setting cannot spin
                    // the main thread. For example, 0 becomes 100.
                    handler.postDelayed(this, adData.impSetting.impRefreshMillis.coerceAtLeast(100L))
                    return
                }
                // Cached before the reports go out, so any other watcher for this unit instance
                // stops on its next run.
                TrekSdkSettingsUtils.setUnitInstanceIdCache(adData.unitInstanceId)
                if (adData.url_imp.isNotEmpty()) trekAdApiModel.getImpressionEvent(adData.url_imp)
                adData.third_party_imp.forEach { trekAdApiModel.getImpressionEvent(it) }
                omAdSession.fireImpression()
                onImpression()
                trekAdStatusCallBack?.onAdImpression(view)
            }
        })
    }

    fun destroy() {
        // Removes every pending check and so ends all impression watchers of this ad. The handler
        // belongs to this ad alone.
        handler.removeCallbacksAndMessages(null)
        omAdSession.stopAdSession()
    }
}
