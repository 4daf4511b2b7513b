package com.dalvovel.net.network

/**
 * The outcome a Resource carries.
 */
enum class Status {
    /**
     * TrekAd.onTrekAd treats only SUCCESS with data present as a loaded ad.
     */
    SUCCESS,
    FAILED
}
