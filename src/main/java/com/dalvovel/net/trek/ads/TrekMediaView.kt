/*
 * Shows one media ad, either as a VAST video player or as a web view with a fading placeholder;
 * applySuprAd picks between them by whether the ad carries a non-empty vastTag. Video playback
 * follows the on-screen share: layout passes, scroll changes and lifecycle resume all check
 * getVisibilityPercents and play only at 50 percent or more. The scroll listener exists only while
 * the view is attached, while the layout listener and lifecycle observer stay until destroy.
 * Because clear releases both first, at most one of the player and web view is set after
 * applySuprAd.
 */
package com.dalvovel.net.trek.ads

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.extension.getVisibilityPercents
import com.dalvovel.net.extension.nativeAdClickAction
import com.dalvovel.net.extension.reSizeForSuprAdView
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView
import com.dalvovel.net.trek.ads.webview.DalvovelWebView
import com.dalvovel.net.trek.ads.webview.IDalvovelWebViewListener
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils

class TrekMediaView constructor(context: Context, attrs: AttributeSet?) :
	LinearLayout(context, attrs),
	View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener,
	ViewTreeObserver.OnScrollChangedListener, LifecycleEventObserver {
	/**
	 * Scratch rect reused by every getLocalVisibleRect call from the layout and scroll callbacks.
	 */
	private val localRect = Rect()

    private var lifeCycle: Lifecycle? = null
	private var trekAdApiModel: TrekAdApiModel? = null
	private var trekAdStatusCallBack: TrekAdStatusCallBack? = null
	private var dalvovelWebView: DalvovelWebView? = null
	internal var backgroundHolder: ImageView? = null
	private var dalvovelPlayerView: DalvovelPlayerView? = null

	init {
		initView()
		addOnAttachStateChangeListener(this@TrekMediaView)
		viewTreeObserver.addOnGlobalLayoutListener(this@TrekMediaView)
	}

	/**
	 * Gives up audio focus and releases the player before dropping it, then pauses the web view.
	 * Removing the observer keeps the addObserver in applySuprAd from registering twice.
	 */
	private fun clear(){
		dalvovelPlayerView?.releaseAbandonAudioFocus()
		dalvovelPlayerView?.releasePlayer()
		dalvovelPlayerView = null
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
		layoutParams =
			LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
	}

	/**
	 * Only hands over the tag. Playback starts later from onGlobalLayout or resume once the view
	 * is visible enough, and this path never calls the impression callback.
	 */
	private fun setDalvovelPlayerView(vastTag: String) {
		dalvovelPlayerView = DalvovelPlayerView(context, null)
		addView(dalvovelPlayerView)
		dalvovelPlayerView?.setVastTag(vastTag)
	}

	/**
	 * Same flow as the banner web view, but sized with reSizeForSuprAd from the ad's width and
	 * height.
	 */
	private fun setDalvovelWebView(adData: AdData, isNeedRegisteredImpression: () -> Unit) {
		dalvovelWebView = DalvovelWebView(context, null)
		dalvovelWebView?.layoutParams =
			LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.gravity = Gravity.CENTER
            }
		dalvovelWebView?.let {
			addView(it)
		}

		setBackgroundHolder(adData)

		dalvovelWebView?.setDalvovelWebViewListener(object : IDalvovelWebViewListener {
			override fun onPageFirstLoadFinished() {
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
				trekAdApiModel?.getUrlClcEvent(urlClcString)
			}

			override fun onClicked() {
				trekAdStatusCallBack?.onAdClicked(adData)
			}

		})?.reSizeForSuprAd(adData.suprAdSrc.width, adData.suprAdSrc.height)
			?.loadUrlAd(adData.suprAdSrc.widget_url)
	}

	private fun setBackgroundHolder(data: AdData) {
		backgroundHolder = ImageView(context).apply {
			setImageBitmap(TrekSdkSettingsUtils.backgroundHolderCache[data.suprAdSrc.bg_placeholder])

			// the web view and the placeholder share one params object
			val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.gravity = Gravity.CENTER
            }
			dalvovelWebView?.layoutParams = params
			layoutParams = params
			scaleType = ImageView.ScaleType.CENTER_CROP

			post {
				// measuredWidth is read when the posted block runs, not when the placeholder is
				// built, and is 0 if no measure pass has happened yet.
				reSizeForSuprAdView(this, this@TrekMediaView.measuredWidth, data.suprAdSrc.width, data.suprAdSrc.height)
			}
		}

		dalvovelWebView?.addView(backgroundHolder)
		backgroundHolder?.setOnClickListener {
			it.nativeAdClickAction(
				trekAdApiModel,
				trekAdStatusCallBack,
				data
			)
		}
	}

	fun applySuprAd(adData: AdData, isNeedRegisteredImpression: () -> Unit) {
        clear()
        val vastTag = adData.suprAdSrc.vastTag
        // A null or empty tag selects the web view; any other value selects the player.
        if (vastTag != null && !vastTag.equals("")) {//vast
            setDalvovelPlayerView(vastTag)
        } else {
            setDalvovelWebView(adData, isNeedRegisteredImpression)
        }
        // Registers only if setAutoLifeCycle ran earlier.
        lifeCycle?.addObserver(this)
    }

	/**
	 * Removes the scroll listener here, because onViewDetachedFromWindow will not run after
	 * removeOnAttachStateChangeListener.
	 */
	fun destroy(){
		clear()
        viewTreeObserver.removeOnGlobalLayoutListener(this@TrekMediaView)
		removeOnAttachStateChangeListener(this@TrekMediaView)
        viewTreeObserver.removeOnScrollChangedListener(this@TrekMediaView)
        lifeCycle?.removeObserver(this)
    }

	fun notifyCatRunRecordImpression(){
        dalvovelWebView?.notifyCatRunRecordImpression()
	}

	override fun onGlobalLayout() {
		// Does nothing when the view is fully off-screen, so a playing video is not paused here.
		// For example, at 60 percent visible the video plays and the web view resumes; at 30
		// percent only the web view resumes and the player is left as it was.
		if (getLocalVisibleRect(localRect)) {
			if (getVisibilityPercents(this@TrekMediaView)>=50){
				dalvovelPlayerView?.play()
			}
			dalvovelWebView?.onResume()
		}
	}

	/**
	 * Every scroll re-checks visibility through resume, which either plays or pauses the video.
	 */
	override fun onScrollChanged() {
        resume()
	}


    fun setTrekAdStatusListener(trekAdStatusCallBack:TrekAdStatusCallBack?): TrekMediaView{
        this.trekAdStatusCallBack = trekAdStatusCallBack
        return this@TrekMediaView
    }

    fun setTrekAdApiModel(trekAdApiModel: TrekAdApiModel): TrekMediaView {
        this.trekAdApiModel = trekAdApiModel
        return this@TrekMediaView
    }

    fun setAutoLifeCycle(lifeCycle: Lifecycle): TrekMediaView {
        this.lifeCycle = lifeCycle
        return this@TrekMediaView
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

	override fun onViewAttachedToWindow(view: View) {
        // Scroll changes are tracked only while attached; onViewDetachedFromWindow removes this
        // listener again.
        viewTreeObserver.addOnScrollChangedListener(this)
	}

	override fun onViewDetachedFromWindow(view: View) {
        viewTreeObserver.removeOnScrollChangedListener(this)
	}

    /**
     * The web view is resumed first; if the visibility check fails, pause() pauses it again
     * together with the player. For example, at 40 percent visible both end paused, while at 70
     * percent the video plays and the web view stays resumed.
     */
    fun resume(){
        dalvovelWebView?.onResume()
        if (getLocalVisibleRect(localRect) && getVisibilityPercents(this@TrekMediaView)>=50){
            dalvovelPlayerView?.play()
        }else{
            pause()
        }
    }

    fun pause(){
        dalvovelPlayerView?.pause()
        dalvovelWebView?.onPause()
    }

}
