/*
 * Posts a tracker record through the repository on the IO dispatcher and publishes the outcome to
 * LiveData on the main thread. Callers observe onTrackerRecord, which each call sets once, to
 * either a success or an error.
 */
package com.dalvovel.net.api_model.tracker

import android.util.Log
import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.model.tracker.repository.TrackerRepository
import com.dalvovel.net.network.Resource
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackerApiModel : CoroutineScope by MainScope() {

    internal val trackerRepository by lazy {
        TrackerRepository()
    }

    val onTrackerRecord: MutableLiveData<Resource<RecordDto>> by lazy {
        MutableLiveData()
    }

    fun postTrackerRecord(reportTrackerBo: ReportTrackerBo) {
        // This is a fresh scope, separate from the class's own MainScope, so cancelling that scope
        // does not cancel this job.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val postTrack = withContext(Dispatchers.IO) {
                    trackerRepository.postTrackerRecord(reportTrackerBo)
                }

                // Assigning value directly requires the main thread, which the Main dispatcher
                // provides here.
                onTrackerRecord.value = Resource.success(postTrack)
                if (postTrack.data != null) Log.e("postTrackerRecord", "success")
            } catch (e: Exception) {
                val toString = e.toString()
                // The error text is the exception's toString, so it includes the class name as
                // well as the message.
                onTrackerRecord.value = Resource.error(toString, null)
            }
        }

    }
}
