package com.dalvovel.net.dto.mftc.response

/**
 * What a bridge message points at: the page a POPUP, CLICK or OPEN_EXTERNAL_BROWSER action opens.
 */
data class Payload(
    val url: String?
)
