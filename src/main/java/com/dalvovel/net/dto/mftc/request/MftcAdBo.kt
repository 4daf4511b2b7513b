/*
 * Bundles device, user, SDK and mediation versions, placeUid and a Payload into one request; no
 * field has a default, so all must be supplied.
 */
package com.dalvovel.net.dto.mftc.request

import com.dalvovel.net.dto.Device
import com.dalvovel.net.dto.User

data class MftcAdBo(
    val device: Device,
    val user: User,
    val sdkVersion: String,
    val sdkVersionCode: Int,
    val mediationVersion: String,
    val mediationVersionCode: Int,
    val placeUid: String,
    val payload: Payload,
) {
}
