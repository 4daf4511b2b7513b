/*
 * One error entry, with a numeric code, a key and a message.
 */
package com.dalvovel.net.dto.mftc.response

data class Error(
    val code: Int,
    val key: String,
    val message: String
)
