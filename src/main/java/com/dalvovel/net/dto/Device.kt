/*
 * Holds device and app details; every field defaults to an empty string or zero, and only adID can
 * be reassigned.
 */
package com.dalvovel.net.dto

data class Device(
    var adID: String = "",
    val appVersion: String = "",
    val deviceBrand: String = "",
    val deviceID: String = "",
    val deviceModel: String = "",
    val networkCond: String = "",
    val networkOperator: String = "",
    val osVersion: String = "",
    val SDK_INT: Int = 0,
    val webSessionId: String = ""
)
