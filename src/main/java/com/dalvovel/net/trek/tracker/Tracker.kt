/*
 * Builds one tracking report through chained setters, each returning the same Tracker, then posts
 * it with sendTrackerReport. That call merges the stored fields with shared SDK and device state
 * and hands the result to TrackerApiModel. setEntity and setUser must run first, or sending throws
 * before anything is posted. setUser sends the user through UserInfoUtils, which hashes the email
 * and phone and replaces the shared user.
 */
package com.dalvovel.net.trek.tracker

import android.content.Context
import com.dalvovel.net.api_model.tracker.TrackerApiModel
import com.dalvovel.net.dto.Entity
import com.dalvovel.net.dto.Location
import com.dalvovel.net.dto.User
import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.trek.base.IBaseDalvovelService
import com.dalvovel.net.trek.sealed.ActionType
import com.dalvovel.net.utils.trek_sdk_settings.DeviceUtils
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils
import com.dalvovel.net.utils.trek_sdk_settings.UserInfoUtils
import com.google.gson.Gson

class Tracker(private val context: Context) : IBaseDalvovelService {

    companion object {
        private const val USER_NULL_ERROR = "The user object is required."
        private const val ENTITY_NULL_ERROR = "The entity object is required."
    }

    /**
     * Sent unchanged; stays 0 if timeSpan is never called, just as actionType stays empty without
     * setActionType.
     */
    private var timespan: Int = 0

    private var actionType: String = ""

    private var trackerApiModel: TrackerApiModel = TrackerApiModel()

    // Entity
    private var entity: Entity? = null

    private var location: Location? = null

    // User
    private var userInfo: User? = null


    fun setActionType(actionType: ActionType): Tracker {
        this.actionType = actionType.action
        return this
    }

    fun setActionType(actionType: String): Tracker {
        this.actionType = actionType
        return this
    }

    fun timeSpan(timespan: Int): Tracker {
        this.timespan = timespan
        return this
    }

    fun setEntity(entity: Entity): Tracker {
        this.entity = entity
        return this
    }

    fun setLocation(location: Location?): Tracker {
        this.location = location
        return this
    }

    fun setUser(userInfo: User): Tracker {
        // UserInfoUtils hashes email and phone on this same object, so the caller's User is
        // changed as well. Reading it back stores the hashed copy.
        UserInfoUtils.setUserInfo(userInfo)
        this.userInfo = UserInfoUtils.userInfo
        return this
    }

    fun sendTrackerReport() {
        // sdkVersion joins OS and SDK_VERSION with an underscore, giving android_4.3.2. A null
        // entity or user throws NullPointerException with its message while the object is built,
        // so nothing is posted.
        val data = ReportTrackerBo(
            sdkVersion = "${TrekSdkSettingsUtils.OS}_${TrekSdkSettingsUtils.SDK_VERSION}",
            timespan = timespan,
            type = actionType,
            device = DeviceUtils.device,
            entity = entity ?: throw NullPointerException(ENTITY_NULL_ERROR),
            location = location,
            user = userInfo ?: throw NullPointerException(USER_NULL_ERROR)
        )

        // The serialized report is not used further.
        Gson().toJson(data)
        trackerApiModel.postTrackerRecord(data)
    }
}
