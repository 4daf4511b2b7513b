/*
 * Collects device details from Context extensions and Build into one Device, held in a shared
 * singleton that only setDevice can replace. Until setDevice runs, readers such as Tracker get a
 * default Device(). Each call takes a fresh snapshot.
 */
package com.dalvovel.net.utils.trek_sdk_settings

import android.content.Context
import android.os.Build
import com.dalvovel.net.dto.Device
import com.dalvovel.net.extension.getAdId
// Context has its own getDeviceId() (a virtual device number) since API 34, which would win over
// the extension under that name.
import com.dalvovel.net.extension.getDeviceId as getAndroidDeviceId
import com.dalvovel.net.extension.getDeviceNetworkCond
import com.dalvovel.net.extension.getDeviceOperator
import com.dalvovel.net.extension.getVersionName

object DeviceUtils {

    /**
     * Return DeviceInfo.
     */
    var device: Device = Device()
        private set

    fun setDevice(context: Context) {
        val adId = context.getAdId()
        val deviceId = context.getAndroidDeviceId()
        val versionName = context.getVersionName()
        val model = Build.MODEL
        val osVersion = Build.VERSION.RELEASE
        val brand = Build.MANUFACTURER
        val networkCondition = context.getDeviceNetworkCond()
        val operator = context.getDeviceOperator()
        // SDK_INT is the numeric API level, while osVersion above is the release string.
        val sdkVersion = Build.VERSION.SDK_INT

        // Arguments are positional, so they must follow Device's constructor order. Swapping two
        // values of the same type would still compile.
        device = Device(
            adId,
            versionName,
            brand,
            deviceId,
            model,
            networkCondition,
            operator,
            osVersion,
            sdkVersion
        )
    }
}
