/*
 * Keeps the ad ID in a Preferences DataStore named TrekApplication, reached through a delegated
 * Context extension. Reads block the caller until the first stored snapshot arrives. Writes
 * suspend inside one atomic edit.
 */
package com.dalvovel.net.utils.trek_sdk_settings

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

object PreferencesDataStoreUtils {


    /**
     * Get the ad id user.
     */
    fun getAdId(context: Context): String {
        // An absent key reads as an empty string.
        return runBlocking {
            context.applicationPreferencesDataStore.data.first()[AD_ID_KEY] ?: ""
        }
    }

    /**
     * Save the ad id user.
     */
    suspend fun setAdId(context: Context, newAdId: String) {
        context.applicationPreferencesDataStore.edit { preferences ->
            if ((preferences[AD_ID_KEY] ?: "") != newAdId) {
                preferences[AD_ID_KEY] = newAdId
            }
        }
    }

    // Application preferences
    private const val TREK_APPLICATION = "TrekApplication"

    /**
     * The preferencesDataStore delegate keeps one DataStore instance for this name across the
     * process.
     */
    internal val Context.applicationPreferencesDataStore by preferencesDataStore(
        name = TREK_APPLICATION
    )

    internal val AD_ID_KEY = stringPreferencesKey("AdId")

}
