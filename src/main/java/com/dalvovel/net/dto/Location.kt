/*
 * Place record with coordinates and JSON meta; all fields default, and categories defaults to one
 * empty string, not an empty list.
 */
package com.dalvovel.net.dto

import com.google.gson.JsonObject

data class Location(
    val address: String = "",
    val categories: List<String> = listOf(""),
    val id: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val meta: JsonObject = JsonObject(),
    val title: String = "",
    val url: String = "",
)
