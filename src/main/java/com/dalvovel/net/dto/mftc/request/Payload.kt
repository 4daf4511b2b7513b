package com.dalvovel.net.dto.mftc.request

import eldevik.busplus.ne9

/**
 * Both fields are required. Unlike Location and User, meta has no default here.
 */
data class Payload(
    val category: String,
    val meta: ne9
)
