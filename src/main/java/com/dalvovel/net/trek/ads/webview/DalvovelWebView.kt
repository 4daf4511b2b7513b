/*
 * Hosts an HTML ad inside a WebView and connects it to the app through a two-way JavaScript
 * bridge. After an ad URL loads, the first finished page injects a handler that forwards the
 * page's 'send' messages to doStuff. doStuff parses each message as JSON and dispatches its action
 * to a popup dialog, dialog dismissal, an external browser or the listener. In the other
 * direction, scroll changes and impression notices reach the page as WebViewBridge.emit calls
 * through javascript: URLs. The screen position recorded at attach time is the baseline for every
 * parallax value, and the scroll listener is registered only while the view is attached.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.dalvovel.net.dto.mftc.response.CatRunJavascriptInterfaceDto
import com.dalvovel.net.extension.reSizeForBannerAdView
import com.dalvovel.net.extension.reSizeForSuprAdView
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Callers chain the setters that return this before calling loadUrlAd or loadHtmlAd; only
 * loadUrlAd installs the client and bridge interface that make doStuff reachable.
 */
@Suppress("unused")
class DalvovelWebView(context: Context, attrs: AttributeSet?) : BaseWebView(context, attrs),
    View.OnAttachStateChangeListener,
    ViewTreeObserver.OnScrollChangedListener {

    companion object {
        private const val JAVASCRIPT_INTERFACE_NAME = "myjsi"
        private const val POPUP_WEB_VIEW_DIALOG_FRAGMENT_TAG = "PopupWebViewDialogFragment"
    }

    /**
     * Display height in pixels, read once at construction; it is the divisor for both the vertical
     * and the horizontal offsets in the parallax calculation.
     */
    private val screenHeight = context.resources.displayMetrics.heightPixels
    /**
     * Reused buffer that getLocationOnScreen fills with x at index 0 and y at index 1, so scroll
     * callbacks allocate no new array.
     */
    private val location = IntArray(2)
    /**
     * Screen position at attach time; a later move along just one axis decides which coordinate
     * drives the parallax.
     */
    private var firstLocalX = 0
    private var firstLocalY = 0
    private var dalvovelWebViewListener: IDalvovelWebViewListener? = null
    /**
     * Starts false for each instance, so the bridge script is injected once for the life of this
     * view even if pages finish loading again.
     */
    private val isPageLoaded = AtomicBoolean(false)

    init {
        addOnAttachStateChangeListener(this)
    }

    /**
     * Turns the current screen position into a percentage of screen height and sends it to the
     * page. If only y moved, y is used; if only x moved, x is used; if both or neither moved, 0 is
     * sent. With a 2000 px screen and y at 500 the result is 25; y at 2500 gives 125, wrapped to
     * 25; y at -300 gives -15, wrapped to 85. Each wrap is applied once, so values above 200 or
     * below -100 stay outside 0..100.
     */
    private fun calculateRollingParallax() {
        var parallax = 0.0
        getLocationOnScreen(location)
        if (firstLocalX == location[0] && firstLocalY != location[1]) {
            parallax = location[1].toDouble() / screenHeight * 100
        }

        if (firstLocalX != location[0] && firstLocalY == location[1]) {
            parallax = location[0].toDouble() / screenHeight * 100
        }

        if (parallax > 100) {
            parallax -= 100
        }

        if (parallax < 0) {
            parallax += 100
        }

        loadUrl("javascript:window.WebViewBridge.emit('PARALLAX', " + "{ payload: {position: " + parallax + "} })")
    }


    /**
     * Records the baseline before registering for scroll events, so the first onScrollChanged
     * already compares against it.
     */
    override fun onViewAttachedToWindow(view: View) {
        getLocationOnScreen(location)
        firstLocalX = location[0]
        firstLocalY = location[1]
        viewTreeObserver.addOnScrollChangedListener(this)
    }

    /**
     * Pairs with the attach registration, so a detached view gets no scroll callbacks; reattaching
     * records a fresh baseline.
     */
    override fun onViewDetachedFromWindow(view: View) {
        viewTreeObserver.removeOnScrollChangedListener(this)
    }

    override fun onScrollChanged() {
        calculateRollingParallax()
    }

    /**
     * Deferred with post so the resize runs on the UI thread after pending work in the queue;
     * returns this for chaining.
     */
    fun reSizeForBannerAd(width: Int, height: Int): DalvovelWebView {
        this.post { reSizeForBannerAdView(width, height) }
        return this
    }

    fun reSizeForSuprAd(height: Int, margin: Int): DalvovelWebView {
        // measuredWidth is read inside the posted block, so it is the width known when the block
        // runs, not at call time.
        this.post { reSizeForSuprAdView(measuredWidth, height, margin) }
        return this
    }

    /**
     * Each call sets a new client and registers the interface again under the same name; the
     * client's onPageFinished injects the 'send' handler that calls doStuff.
     */
    fun loadUrlAd(loadUrlString: String) {
        loadUrl(loadUrlString)

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Register the bridge callback only on the first finished page load
                if (!isPageLoaded.getAndSet(true)) {
                    loadUrl("javascript:WebViewBridge.on('send', function(message) { $JAVASCRIPT_INTERFACE_NAME.doStuff(message);})")
                }
            }

            /**
             * Loads well-formed URLs inside this WebView and ignores malformed ones.
             * @return always true, the navigation is handled here
             */
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                try {
                    URL(url)
                    view.loadUrl(url)
                } catch (e: Exception) {
                    e.toString()
                }
                return true
            }
        }

        addJavascriptInterface(
            CatRunJavascriptInterface(),
            JAVASCRIPT_INTERFACE_NAME
        )
    }

    /**
     * Renders the HTML with no base URL and no history URL; unlike loadUrlAd, this method installs
     * no client and no 'myjsi' interface.
     */
    fun loadHtmlAd(loadHtmlString: String) {
        loadDataWithBaseURL(
            null,
            loadHtmlString,
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * Clearing component and selector leaves the action, the BROWSABLE category and the URI to
     * decide which app opens it; NEW_TASK allows starting from a context that is not an Activity.
     */
    internal fun openBrowser(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun sendUrlClc(urlClc: String?) {
        // Null or empty click-tracking URLs are dropped, so the listener only receives a non-empty
        // string.
        if (urlClc == null || urlClc.isEmpty()) return
        dalvovelWebViewListener?.onSendUrlClc(urlClc)
    }

    /**
     * Returns silently on a null or empty url but throws when no FragmentActivity wraps the
     * context, since the dialog needs its fragment manager; the fixed tag lets the CLOSE action
     * find the dialog again.
     */
    internal fun showPopupDialogFragment(url: String?) {
        if (url == null || url.isEmpty()) return
        val fragmentActivity = findFragmentActivity(context)

        fragmentActivity?.let {
            val dialogFragment =
                PopupWebViewDialogFragment.newInstance(url)
            dialogFragment.show(it.supportFragmentManager, POPUP_WEB_VIEW_DIALOG_FRAGMENT_TAG)
        } ?: throw IllegalArgumentException("context must from activity/fragment/view ， please don't inject applicationContext.")
    }

    /**
     * Unwraps nested ContextWrapper layers until a FragmentActivity appears; an application
     * context reaches a non-wrapper base and yields null.
     */
    private fun findFragmentActivity(context: Context): FragmentActivity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is FragmentActivity) return current
            current = current.baseContext
        }
        return null
    }

    fun setDalvovelWebViewListener(dalvovelWebViewListener: IDalvovelWebViewListener): DalvovelWebView {
        this.dalvovelWebViewListener = dalvovelWebViewListener
        return this
    }

    /**
     * Pushes an ON_DISPLAY event through the same emit channel the parallax updates use.
     */
    fun notifyCatRunRecordImpression() {
        loadUrl("javascript:window.WebViewBridge.emit('ON_DISPLAY')")
    }

    /**
     * Exposed to page scripts as 'myjsi'; only its annotated method can be called from JavaScript.
     */
    inner class CatRunJavascriptInterface {
        @JavascriptInterface
        fun doStuff(message: String) {
            try {
                // A malformed message throws here, lands in the catch below and skips every action
                // as well as sendUrlClc.
                val catRunJavascriptInterfaceDto = Gson().fromJson(message, CatRunJavascriptInterfaceDto::class.java)
                // Interface calls arrive on a WebView background thread, so each branch that
                // touches views or the listener launches on Dispatchers.Main; an action that
                // matches no branch does nothing but still reaches sendUrlClc.
                when (catRunJavascriptInterfaceDto.message.action) {
                    CatRunActionType.LOADED.value -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            dalvovelWebViewListener?.onPageFirstLoadFinished()
                        }
                    }
                    // POPUP and CLICK both open the popup dialog, but only POPUP reports
                    // onClicked.
                    CatRunActionType.POPUP.value -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            showPopupDialogFragment(catRunJavascriptInterfaceDto.message.payload?.url)
                            dalvovelWebViewListener?.onClicked()
                        }
                    }
                    CatRunActionType.CLOSE.value -> {
                        // Dismisses only a dialog found under the tag that showPopupDialogFragment
                        // uses; allowing state loss lets it run even after the activity saved its
                        // state.
                        CoroutineScope(Dispatchers.Main).launch {
                            (findFragmentActivity(context)?.supportFragmentManager
                                ?.findFragmentByTag(POPUP_WEB_VIEW_DIALOG_FRAGMENT_TAG) as? DialogFragment)
                                ?.dismissAllowingStateLoss()
                        }
                    }
                    CatRunActionType.CLICK.value -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            showPopupDialogFragment(catRunJavascriptInterfaceDto.message.payload?.url)
                        }
                    }
                    CatRunActionType.OPEN_EXTERNAL_BROWSER.value -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            // A missing url ends this coroutine early, so onClicked is not
                            // reported for it.
                            val url = catRunJavascriptInterfaceDto.message.payload?.url ?: return@launch
                            openBrowser(
                                Uri.parse(url)
                            )
                            dalvovelWebViewListener?.onClicked()
                        }
                    }
                    CatRunActionType.UNKNOWN.value -> {
                    }
                }
                // Runs on the bridge thread right after the launch, without waiting for it, so the
                // listener can get onSendUrlClc before the action's UI work runs.
                sendUrlClc(catRunJavascriptInterfaceDto.message.url_clc)
            } catch (e: Exception) {
                e.toString()
            }
        }
    }
}
