/*
 * Callbacks DalvovelWebView raises for clicks, the LOADED action and click-tracking URLs.
 */
package com.dalvovel.net.trek.ads.webview

interface IDalvovelWebViewListener {
    fun onClicked()

    fun onPageFirstLoadFinished()
    fun onSendUrlClc(urlClc: String)
}
