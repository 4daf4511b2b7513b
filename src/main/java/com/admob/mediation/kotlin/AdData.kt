/*
 * Carries all fields of one served ad as a single value. It implements Serializable, so the nested
 * Img, ImpSetting and SuprAdSrc types must also be serializable for Java serialization to work.
 */
package com.admob.mediation.kotlin

import com.dalvovel.net.dto.mftc.response.Img
import com.dalvovel.net.dto.mftc.response.ImpSetting
import com.dalvovel.net.dto.mftc.response.SuprAdSrc
import java.io.Serializable

/**
 * Only callToAction may be null and has a default. The last three image fields are var, so they
 * can change after construction, and equals and hashCode still include them.
 */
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
    val validUntil: Long,
    var imgMain: String,
    var imgIcon: String,
    var imgIconHd: String
) : Serializable
