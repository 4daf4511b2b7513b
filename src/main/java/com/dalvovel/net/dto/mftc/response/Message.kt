/*
 * Pairs a required action string with a nullable url_clc and a nullable Payload.
 */
package com.dalvovel.net.dto.mftc.response

data class Message(
    val action: String,
    val url_clc: String?,
    val payload: Payload?
)
