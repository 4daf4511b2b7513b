package com.dalvovel.net.extension

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.telephony.TelephonyManager
import com.dalvovel.net.R
import com.dalvovel.net.utils.trek_sdk_settings.PreferencesDataStoreUtils

/**
 * The advertising id saved for this app ("" before one is saved).
 */
fun Context.getAdId(): String = PreferencesDataStoreUtils.getAdId(this)

/**
 * The lint check for hardware ids is suppressed here. The result is "" when the setting has no
 * value.
 */
@SuppressLint("HardwareIds")
fun Context.getDeviceId(): String =
    Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""

/**
 * Returns "" when the package cannot be found or has no version name.
 */
fun Context.getVersionName(): String = try {
    packageManager.getPackageInfo(packageName, 0).versionName ?: ""
} catch (e: Exception) {
    ""
}

/**
 * WIFI, CELLULAR, ETHERNET or NONE, by the active network.
 */
fun Context.getDeviceNetworkCond(): String {
    // Returns NONE when there is no connectivity service, or no active network to read
    // capabilities from.
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "NONE"
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
    return when {
        // Order matters: a network with several transports reports the first match, Wi-Fi before
        // cellular before ethernet.
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
        else -> "NONE"
    }
}

/**
 * Returns "" when there is no telephony service.
 */
fun Context.getDeviceOperator(): String =
    (getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

/**
 * An eighth of the memory the system gives this app, in bytes.
 */
fun Context.memoryCacheSizeBytes(): Int {
    val memoryClass = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass
    // For example, memoryClass 256 (MB) gives 256 * 1024 * 1024 / 8 = 33554432 bytes, or 32 MB.
    return memoryClass * 1024 * 1024 / 8
}

/**
 * The Open Measurement service script, bundled as res/raw/omsdk_v1.js.
 */
fun Context.getOmidJs(): String =
    resources.openRawResource(R.raw.omsdk_v1).bufferedReader().use { it.readText() }
