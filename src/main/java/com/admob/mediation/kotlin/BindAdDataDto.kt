/*
 * Pairs the response-package AdData with its TrekAd, a type label and an optional TrekMediaView.
 */
package com.admob.mediation.kotlin

import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.trek.ads.TrekAd
import com.dalvovel.net.trek.ads.TrekMediaView

data class BindAdDataDto(
    val adType: String,
    val adData: AdData,
    val trekAd: TrekAd,
    val trekMediaView: TrekMediaView?,
)
