/*
 * Holds one ad's response data: text, images, tracking URLs, source and expiry. The two checks
 * read only validUntil and suprAdSrc.vastTag. The last three fields are var, unlike the rest.
 */
package com.dalvovel.net.dto.mftc.response

import java.io.Serializable

data class AdData(
    val adType: String,
    val advertiserName: String,
    val callToAction: String? = null,
    val category: String,
    val imgs: List<Img>,
    val impSetting: ImpSetting,
    val isOutAppBrowser: Boolean,
    val omTag: String,
    val setId: String,
    val sponsor: String,
    val suprAdSrc: SuprAdSrc,
    val text: String,
    val third_party_clc: List<String>,
    val third_party_imp: List<String>,
    val title: String,
    val unitInstanceId: String,
    val url_clc: String,
    val url_imp: String,
    val url_original: String,
    val url_pop: String,
    val url_session: String,
    val uuid: String,
    val validUntil: Long?,
    var imgMain: String,
    var imgIcon:String,
    var imgIconHd:String,
    ) : Serializable {
    /**
     * Null validUntil means the ad never expires. Otherwise it is compared with epoch
     * milliseconds, and equal counts as expired: validUntil 1000 at time 1000 gives true.
     */
    fun isExpired(): Boolean {
        return validUntil?.let {
            it <= System.currentTimeMillis()
        } ?: false
    }

    /**
     * True only when vastTag is present and not empty. A null or empty tag gives false.
     */
    fun isVideoAd() :Boolean{
        return suprAdSrc.vastTag?.let {
            it.isNotEmpty()
        } ?: false
    }
}
