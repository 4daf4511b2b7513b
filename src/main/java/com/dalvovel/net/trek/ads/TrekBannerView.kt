/*
 * Shows one banner ad as a web view that loads the ad's widget URL, with a cached placeholder
 * bitmap inside it that fades out after the first page load. applyBannerAd drives the flow: it
 * tears down any previous web view and lifecycle registration, builds the web view, adds the
 * placeholder, then registers with the stored Lifecycle. The callback and api model setters only
 * store fields that the listeners read when an event fires, so they can be called before or after
 * applyBannerAd.
 */
package com.dalvovel.net.trek.ads

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.extension.nativeAdClickAction
import com.dalvovel.net.extension.reSizeForBannerAdView
import com.dalvovel.net.trek.ads.webview.DalvovelWebView
import com.dalvovel.net.trek.ads.webview.IDalvovelWebViewListener
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils

/**
 * Hosts one banner ad rendered in an DalvovelWebView, with a placeholder image shown until the page
 * first loads. It resumes the web view on every global layout and, once setAutoLifeCycle is set,
 * follows the given Lifecycle.
 */
class TrekBannerView constructor(
	context: Context, attrs: AttributeSet?
) :
	LinearLayout(context,attrs),
	ViewTreeObserver.OnGlobalLayoutListener,LifecycleEventObserver {

    /**
     * Only read by applyBannerAd, clear and destroy, so a Lifecycle given after applyBannerAd is
     * not observed until the next applyBannerAd call.
     */
    private var lifeCycle: Lifecycle? = null
    private var trekAdApiModel: TrekAdApiModel? = null
    private var trekAdStatusCallBack: TrekAdStatusCallBack? = null
	private var dalvovelWebView: DalvovelWebView? =  null
	internal var backgroundHolder: ImageView? =  null


	init {
		initView()
		viewTreeObserver.addOnGlobalLayoutListener(this@TrekBannerView)
	}
	/**
	 * Pauses the web view before dropping it, and removes the observer so that the addObserver in
	 * applyBannerAd never registers twice. removeAllViews also detaches the placeholder, because
	 * it lives inside the web view.
	 */
	private fun clear(){
		dalvovelWebView?.onPause()
		dalvovelWebView = null
		removeAllViews()
        lifeCycle?.removeObserver(this)
	}

	private fun initView() {
		if (childCount > 0) {
			removeAllViews()
		}
		orientation = VERTICAL
		setGravity(Gravity.CENTER)
		layoutParams = LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT)

	}

	/**
	 * The web view is added before setBackgroundHolder runs, because that method reads
	 * dalvovelWebView to share its layout params and to add the placeholder into it.
	 */
	private fun setDalvovelWebView(adData: AdData, isNeedRegisteredImpression: () -> Unit) {
		dalvovelWebView = DalvovelWebView(context, null)
		dalvovelWebView?.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.gravity = Gravity.CENTER
        }
		dalvovelWebView?.let {
			addView(it)
		}
		setBackgroundHolder(adData)
		// The listener is attached before loadUrlAd in the same chain, so first-load, click-URL
		// and click events are routed from the start.
		dalvovelWebView?.setDalvovelWebViewListener(object : IDalvovelWebViewListener {
			override fun onPageFirstLoadFinished() {
                // Fades the placeholder to transparent over 500 ms and sets it to GONE at the end
                // so it no longer covers the ad. The impression callback runs right away, not
                // after the fade.
                backgroundHolder?.animate()?.setListener(object:Animator.AnimatorListener{
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        backgroundHolder?.visibility = GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })?.alpha(0.0f)?.setDuration(500L)
				isNeedRegisteredImpression.invoke()
			}

			override fun onSendUrlClc(urlClcString:String) {
				// Dropped when no api model has been set.
				trekAdApiModel?.getUrlClcEvent(urlClcString)
			}

			override fun onClicked() {
				trekAdStatusCallBack?.onAdClicked(adData)
			}

		})?.reSizeForBannerAd(adData.suprAdSrc.width, adData.suprAdSrc.height)?.loadUrlAd(adData.suprAdSrc.widget_url)

	}

	private fun setBackgroundHolder(data: AdData) {
		backgroundHolder = ImageView(context).apply {
			// If the cache has no bitmap for this key, the placeholder stays empty while the web
			// view loads.
			setImageBitmap(TrekSdkSettingsUtils.backgroundHolderCache[data.suprAdSrc.bg_placeholder])
			// the web view and the placeholder share one params object
			val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.gravity = Gravity.CENTER
            }
			// This replaces the params set in setDalvovelWebView, so the same object now sizes both
			// views.
			this@TrekBannerView.dalvovelWebView?.layoutParams = params
			layoutParams = params
			scaleType = ImageView.ScaleType.CENTER_CROP
			// Deferred with post so the resize runs in a later message, after this view has been
			// added to the web view below.
			post {
				reSizeForBannerAdView(this,data.suprAdSrc.width,data.suprAdSrc.height)
			}
		}

		dalvovelWebView?.addView(backgroundHolder)
		// Taps on the placeholder, until it is hidden, are handled like native ad clicks with the
		// current api model and callback.
		backgroundHolder?.setOnClickListener {
			it.nativeAdClickAction(trekAdApiModel,trekAdStatusCallBack,data)
		}
	}

	fun applyBannerAd(adData: AdData, isNeedRegisteredImpression: () -> Unit){
		clear()
		setDalvovelWebView(adData,isNeedRegisteredImpression)
        lifeCycle?.addObserver(this)
	}

	/**
	 * Unlike clear, this also drops the global layout listener, so layout passes stop resuming any
	 * web view built by a later applyBannerAd.
	 */
	fun destroy(){
		clear()
		viewTreeObserver.removeOnGlobalLayoutListener(this)
		lifeCycle?.removeObserver(this)
	}

	fun notifyCatRunRecordImpression(){
        dalvovelWebView?.notifyCatRunRecordImpression()
	}

	/**
	 * Runs on every layout pass of the tree, so a web view paused by ON_PAUSE is resumed again by
	 * the next layout.
	 */
	override fun onGlobalLayout() {
		dalvovelWebView?.onResume()
	}

    fun setTrekAdStatusListener(trekAdStatusCallBack:TrekAdStatusCallBack?): TrekBannerView{
        this@TrekBannerView.trekAdStatusCallBack = trekAdStatusCallBack
        return this@TrekBannerView
    }

    fun setTrekAdApiModel(trekAdApiModel: TrekAdApiModel): TrekBannerView {
        this@TrekBannerView.trekAdApiModel = trekAdApiModel
        return this@TrekBannerView
    }

    fun setAutoLifeCycle(lifeCycle: Lifecycle): TrekBannerView {
        this.lifeCycle = lifeCycle
        return this@TrekBannerView
    }

	/**
	 * ON_DESTROY calls destroy, which also unregisters this observer. Events other than resume and
	 * pause are ignored.
	 */
	override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event){
            Lifecycle.Event.ON_DESTROY ->{
                destroy()
            }
            Lifecycle.Event.ON_RESUME -> {
                resume()
            }
            Lifecycle.Event.ON_PAUSE -> {
                pause()
            }
            else -> {
            }
        }
    }

    fun resume(){
        dalvovelWebView?.onResume()
    }

    fun pause(){
        dalvovelWebView?.onPause()
    }

}
