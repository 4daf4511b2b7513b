package com.dalvovel.net.trek.ads.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A web view set up for ad pages: JavaScript and DOM storage on (the pages talk to the SDK through
 * a JavaScript bridge), a transparent background and no scroll bars.
 */
@SuppressLint("SetJavaScriptEnabled")
open class BaseWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Transparent so the view behind shows through wherever the page draws nothing, including
        // before it loads.
        setBackgroundColor(Color.TRANSPARENT)
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
    }
}
