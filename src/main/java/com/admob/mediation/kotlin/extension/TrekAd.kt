/*
 * Adds an extension that uses reflection to write a fixed mediation name string and version code
 * into two fields of a TrekAd instance.
 */
package com.admob.mediation.kotlin.extension

import com.dalvovel.net.trek.ads.TrekAd

fun TrekAd.reflectionTrekService() {
    // getDeclaredField searches only the runtime class itself, not its superclasses, so both
    // fields must be declared directly on that class or a NoSuchFieldException is thrown.
    this::class.java.apply {
        getDeclaredField("mediationVersion").apply {
            // Accessibility must be enabled before set, otherwise writing a private field throws
            // IllegalAccessException.
            isAccessible = true
            set(
                this@reflectionTrekService,
                "AdMob_4.2.1"
            )
        }
        getDeclaredField("mediationVersionCode").apply {
            isAccessible = true
            set(
                this@reflectionTrekService,
                Integer.parseInt("4")
            )
        }
    }
}
