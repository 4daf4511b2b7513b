/*
 * Fixed set of action names whose value strings doStuff matches against the action field of bridge
 * messages from the page.
 */
package com.dalvovel.net.trek.ads.webview

sealed class CatRunActionType(val value: String) {
    object POPUP : CatRunActionType("POPUP")
    object CLOSE : CatRunActionType("CLOSE")
    object OPEN_EXTERNAL_BROWSER : CatRunActionType("OPEN_EXTERNAL_BROWSER")
    object LOADED : CatRunActionType("LOADED")
    object CLICK : CatRunActionType("CLICK")
    object UNKNOWN : CatRunActionType("UNKNOWN")
}
