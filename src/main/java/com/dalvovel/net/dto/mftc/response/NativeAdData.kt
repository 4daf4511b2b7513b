/*
 * Wraps exactly one non-null AdData under the success property.
 */
package com.dalvovel.net.dto.mftc.response

data class NativeAdData(
    val success: AdData
)
