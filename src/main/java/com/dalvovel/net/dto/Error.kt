/*
 * Holds an error's numeric code, a key string, and its message text.
 */
package com.dalvovel.net.dto

data class Error(
    val code: Int,
    val key: String,
    val message: String
)
