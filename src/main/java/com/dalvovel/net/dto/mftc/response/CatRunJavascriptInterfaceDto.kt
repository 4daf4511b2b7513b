/*
 * Pairs a Long date with a Message.
 */
package com.dalvovel.net.dto.mftc.response

data class CatRunJavascriptInterfaceDto(
    val date: Long,
    val message: Message
)
