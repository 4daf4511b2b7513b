/*
 * Pairs a category string with a JSON meta object; both are required, with no defaults.
 */
package com.dalvovel.net.dto.mftc.request

import com.google.gson.JsonObject

data class Payload(
    val category: String,
    val meta: JsonObject
)
