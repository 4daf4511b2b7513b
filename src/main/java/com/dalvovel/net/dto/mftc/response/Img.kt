/*
 * One image's source and its pixel size. It is Serializable, like the AdData that lists it in
 * imgs.
 */
package com.dalvovel.net.dto.mftc.response

import java.io.Serializable

data class Img(
    val height: Int,
    val label: String,
    val src: String,
    val width: Int
) : Serializable
