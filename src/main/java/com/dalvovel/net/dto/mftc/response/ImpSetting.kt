/*
 * Holds an impression detection percentage and a refresh interval in milliseconds;
 * Java-serializable.
 */
package com.dalvovel.net.dto.mftc.response

import java.io.Serializable

data class ImpSetting(
    val impDetectPercent: Double,
    val impRefreshMillis: Long
) : Serializable
