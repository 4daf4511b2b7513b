/*
 * Both parameters default to empty strings, but callers can still pass null.
 */
package com.admob.mediation.kotlin

data class ServerParameterDto(
    val placeUid: String? = "",
    val clientId: String? = "",
)
