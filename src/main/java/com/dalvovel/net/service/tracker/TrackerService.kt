/*
 * Posts a tracker report and returns the parsed RecordDto; because the return type is the body,
 * Retrofit throws on a non-2xx reply.
 */
package com.dalvovel.net.service.tracker

import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The tracker (BuildConfig.TRACKER_URL).
 */
interface TrackerService {
    @POST("v1/record")
    suspend fun postTrackerRecord(@Body bo: ReportTrackerBo): RecordDto
}
