package com.dalvovel.net.utils.trek_sdk_settings

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import com.dalvovel.net.extension.memoryCacheSizeBytes

/**
 * Process-wide SDK settings. The lateinit caches must be initialised before their setters run, or
 * access throws UninitializedPropertyAccessException.
 */
object TrekSdkSettingsUtils {

    /**
     * Save/Includes the background image.
     */
    lateinit var backgroundHolderCache: LruCache<String, Bitmap>
        private set

    /**
     * The client ID.
     */
    var clientId: String = ""
        private set

    /**
     * The SDK Version.
     */
    const val SDK_VERSION: String = "4.3.2"

    /**
     * The OS.
     */
    const val OS: String = "android"

    /**
     * Save the unit ID.
     */
    lateinit var unitInstanceIdCache: LruCache<String, String>
        private set

    /**
     * Initialize the background image cache.
     */
    fun initBackgroundHolderCache(context: Context) {
        // Calculate an acceptable size for caching.
        val memoryCacheSize = context.memoryCacheSizeBytes()

        // Create the cache.
        backgroundHolderCache = object : LruCache<String, Bitmap>(memoryCacheSize) {

            // Entries are measured in bytes to match the byte budget given to the cache. For
            // example, 400 rows of 1600 bytes count as 640000.
            override fun sizeOf(key: String?, value: Bitmap?): Int {
                return value?.run {
                    rowBytes * height
                } ?: context.memoryCacheSizeBytes()
            }
        }
    }

    /**
     * Initialize the unit instance id cache.
     */
    fun initUnitInstanceIdCache(context: Context) {
        // Calculate an acceptable size for caching.
        val memoryCacheSize = context.memoryCacheSizeBytes()

        // Create the cache.
        unitInstanceIdCache = LruCache(memoryCacheSize)
    }

    /**
     * Put a bitmap into the background cache.
     */
    fun setBackgroundHolderCache(urlKey: String, bitmap: Bitmap?) {
        backgroundHolderCache.put(urlKey, bitmap)
    }

    /**
     * Save the client Id.
     */
    fun setClientId(clientId: String) {
        this.clientId = clientId
    }

    /**
     * Put a unit instance id into the cache.
     */
    fun setUnitInstanceIdCache(unitInstanceId: String) {
        // The id is both key and value, so the cache acts as a set of recently seen ids. With no
        // sizeOf override, its limit counts entries, not bytes.
        unitInstanceIdCache.put(unitInstanceId, unitInstanceId)
    }
}
