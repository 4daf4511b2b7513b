package com.dalvovel.net.dto.tracker.response

/**
 * The tracker's answer to a report: the record it stored, absent when nothing was stored.
 */
data class RecordDto(
    val data: Record?
) {
    /**
     * Kotlin declares these fields non-null, but Gson can still leave them null when the JSON
     * lacks them.
     */
    data class Record(
        val id: String,
        val type: String,
        val timespan: Int
    )
}
