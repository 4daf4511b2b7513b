/*
 * A closed set of three ad-type singletons, each with its string label.
 */
package com.admob.mediation.kotlin

sealed class TrekAdmobAdType(val value: String) {
    object NATIVE : TrekAdmobAdType(value = "NATIVE")
    object SUPR_AD : TrekAdmobAdType(value = "SUPR_AD")
    object BANNER : TrekAdmobAdType(value = "BANNER")
}
