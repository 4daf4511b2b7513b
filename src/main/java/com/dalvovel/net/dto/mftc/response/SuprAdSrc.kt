/*
 * Describes an ad source with sizes, popup dimensions and ratio flag, widget URL, placeholder,
 * untyped interactive popup list and optional vastTag; Java-serializable.
 */
package com.dalvovel.net.dto.mftc.response

import java.io.Serializable

data class SuprAdSrc(
    val bg_placeholder: String,
    val height: Int,
    val isHasPopupRatio: Boolean,
    val popupHeight: Int,
    val popupWidth: Int,
    val urlInteractivePopups: List<Any>,
    val vastTag: String?,
    val widget_url: String,
    val width: Int
) : Serializable
