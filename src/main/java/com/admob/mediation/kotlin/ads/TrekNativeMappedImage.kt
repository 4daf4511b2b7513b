/*
 * Adapts a Trek image to AdMob's NativeAd.Image by returning the drawable, URI and scale it was
 * built with, unchanged.
 */
package com.admob.mediation.kotlin.ads

import android.graphics.drawable.Drawable
import android.net.Uri

import com.google.android.gms.ads.formats.NativeAd

class TrekNativeMappedImage(
    private val drawable: Drawable?,
    private val uri: Uri?,
    private val scale: Double
) : NativeAd.Image() {
    override fun getDrawable(): Drawable? {
        return this.drawable
    }

    override fun getUri(): Uri? {
        return this.uri
    }

    override fun getScale(): Double {
        return scale
    }
}
