/*
 * Bundles a tracker report with SDK version, timespan, type, Device, Entity and User; Location is
 * the only nullable field.
 */
package com.dalvovel.net.dto.tracker.request

import com.dalvovel.net.dto.Device
import com.dalvovel.net.dto.Entity
import com.dalvovel.net.dto.Location
import com.dalvovel.net.dto.User

data class ReportTrackerBo(
    val sdkVersion: String,
    val timespan: Int,
    val type: String,
    val device: Device,
    val entity: Entity,
    val location: Location?,
    val user: User
)
