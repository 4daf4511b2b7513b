/*
 * Sends a tracker record through a tracker service built anew on each call, returning the result
 * unchanged.
 */
package com.dalvovel.net.model.tracker.repository

import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.tracker.TrackerService

class TrackerRepository {
    suspend fun postTrackerRecord(bo: ReportTrackerBo) =
        RetrofitBuilder.createTrackerService<TrackerService>().postTrackerRecord(bo)
}
