/*
 * Wraps a list of Error entries; the list may hold none or several.
 */
package com.dalvovel.net.dto.mftc.response

data class Errors(
    val errors: List<Error>
)
