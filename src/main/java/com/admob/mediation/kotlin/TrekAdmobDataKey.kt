/*
 * Holds the string keys for ad data; in the native mapper, AD_DATA names the extras Bundle entry
 * that carries the converted ad data.
 */
package com.admob.mediation.kotlin

object TrekAdmobDataKey {
    const val CLIENT_ID = "clientId"
    const val PLACE_UID = "placeUid"
    const val MEDIATION_VERSION_CODE = "mediationVersionCode"
    const val MEDIATION_VERSION = "mediationVersion"
    const val AD_DATA = "AdData"
    const val BIND_AD_DATA = "BindAdData"
    const val ICON_IMAGE_HD = "IconImageHd"
    const val ADVERTISER_NAME = "AdvertiserName"
    const val CATEGORY = "Category"
}
