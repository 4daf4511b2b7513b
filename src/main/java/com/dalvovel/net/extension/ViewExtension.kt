package com.dalvovel.net.extension

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.trek.ads.TrekAdStatusCallBack
import com.dalvovel.net.trek.ads.webview.PopupWebViewDialogFragment

/**
 * Sets the view's height so that it keeps the creative's width:height at the given measured width.
 */
private fun setHeightForRatio(view: View, measuredWidth: Int, width: Int, height: Int) {
    // Before layout measuredWidth is 0, so this returns rather than setting the height to 0. A
    // zero width would also divide by zero.
    if (measuredWidth <= 0 || width <= 0 || height <= 0) return
    // A view without layout params is left unchanged.
    view.layoutParams?.let {
        // For example, a measured width of 1080 and a 320x50 creative give 1080 * 50 / 320 = 168,
        // because integer division rounds down.
        it.height = measuredWidth * height / width
        view.layoutParams = it
    }
}

/**
 * A banner keeps its creative's ratio across the view's own width.
 */
@JvmName("reSizeViewForBannerAd")
fun reSizeForBannerAdView(view: View, width: Int, height: Int) =
    setHeightForRatio(view, view.measuredWidth, width, height)

fun View.reSizeForBannerAdView(width: Int, height: Int) = reSizeForBannerAdView(this, width, height)

/**
 * A supr ad keeps its creative's ratio across the width of the media view that holds it.
 */
@JvmName("reSizeViewForSuprAd")
fun reSizeForSuprAdView(view: View, measuredWidth: Int, width: Int, height: Int) =
    setHeightForRatio(view, measuredWidth, width, height)

fun View.reSizeForSuprAdView(measuredWidth: Int, width: Int, height: Int) =
    reSizeForSuprAdView(this, measuredWidth, width, height)

/**
 * A video takes 16:9 of the width.
 */
fun reSizeForVastView(view: View, measuredWidth: Int) = setHeightForRatio(view, measuredWidth, 16, 9)

/**
 * How much of the view is on screen, 0 to 100 (of its area).
 */
fun getVisibilityPercents(view: View): Int {
    val rect = Rect()
    // Returns 0 when the view is hidden, not yet sized, or entirely off screen
    // (getLocalVisibleRect returns false).
    if (!view.isShown || view.width <= 0 || view.height <= 0 || !view.getLocalVisibleRect(rect)) return 0
    // Long keeps width * height * 100 from overflowing Int. For example, a 1080x300 view with
    // 1080x150 visible gives 50.
    return (rect.width().toLong() * rect.height() * 100 / (view.width.toLong() * view.height)).toInt()
}

/**
 * A click on an ad: reports it (the ad's click URL and any third-party ones), opens the landing
 * page (in the browser for an out-of-app ad or outside an activity, else in the popup web view)
 * and tells the owner.
 */
fun View.nativeAdClickAction(
    trekAdApiModel: TrekAdApiModel?,
    trekAdStatusCallBack: TrekAdStatusCallBack?,
    adData: AdData
) {
    // An empty click URL is skipped, but the third-party URLs are still sent.
    if (adData.url_clc.isNotEmpty()) trekAdApiModel?.getClickEvent(adData.url_clc)
    adData.third_party_clc.forEach { trekAdApiModel?.getClickEvent(it) }
    // When the context is not a FragmentActivity, the landing page opens in the browser. NEW_TASK
    // lets startActivity work from a non-activity context.
    val activity = context as? FragmentActivity
    if (adData.url_original.isNotEmpty()) {
        if (adData.isOutAppBrowser || activity == null) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adData.url_original))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            PopupWebViewDialogFragment.newInstance(adData.url_original)
                .show(activity.supportFragmentManager, "PopupWebViewDialogFragment")
        }
    }
    // The owner is told of the click even when the ad has no landing page.
    trekAdStatusCallBack?.onAdClicked(adData)
}
