/*
 * Plays a VAST ad tag through ExoPlayer with the IMA ads loader inside a layout view, always
 * starting muted and tying playback to audio focus. Attaching to a window builds the loader,
 * player and media item and then calls play; detaching pauses, abandons focus and releases both.
 * The volume icon flips between mute and full volume, and only unmuted playback asks for audio
 * focus, whose grant sets playWhenReady. The player listener rebuilds everything when the player
 * drops to idle without an error, and gives up focus on end or error. The tag from setVastTag is
 * read only when the media item is built, on attach or rebuild.
 */
package com.dalvovel.net.trek.ads.vast

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvovel.net.R
import com.dalvovel.net.databinding.ViewDalvovelPlayerBinding
import com.dalvovel.net.extension.reSizeForVastView
import com.google.android.exoplayer2.PlaybackException
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class DalvovelPlayerView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), View.OnAttachStateChangeListener {

    private var audioFocusRequest: AudioFocusRequest? = null
    private var audioAttributes: AudioAttributes? = null
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var imaAdsLoader: ImaAdsLoader? = null
    private var viewBinding = ViewDalvovelPlayerBinding
        .bind(LayoutInflater.from(context).inflate(R.layout.view_dalvovel_player, this))
    private var player: ExoPlayer? = null
    /**
     * Holds the result code of the last requestAudioFocus call; -1 stands both for no request yet
     * and for API 26+ calls made while audioFocusRequest is null.
     */
    private var focusRequest = -1
    private var vastTag = ""

    /**
     * Losing focus goes through setVolumeAndIcon, which flips the volume: at 1 it mutes, at any
     * other value it unmutes. Gaining focus calls play, which asks for focus again only at volume
     * 1.
     */
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> setVolumeAndIcon()
            AudioManager.AUDIOFOCUS_LOSS -> setVolumeAndIcon()
            AudioManager.AUDIOFOCUS_GAIN -> play()
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> play()
        }
    }

    init {
        MultiDex.install(context)
        initView()
    }

    private val playerEventListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            if (state == ExoPlayer.STATE_READY) {
                // The volume icon appears only once the player first reaches ready.
                viewBinding.volumeImageView.visibility = VISIBLE
            }

            // Rebuild the player when it falls back to idle without a playback error
            if (state == ExoPlayer.STATE_IDLE && viewBinding.dalvovelPlayerView.player?.playerError == null) {
                // destroyPlayer removes the listener and releases the old loader and player before
                // resumePlayer builds new ones.
                destroyPlayer()
                resumePlayer()
            }

            if (state == ExoPlayer.STATE_ENDED) {
                releaseAbandonAudioFocus()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            releaseAbandonAudioFocus()
        }
    }

    private fun canPlayWhenReady() {
        viewBinding.dalvovelPlayerView.player?.run {
            // Does nothing when there is no player or playWhenReady is already true.
            if (!playWhenReady) {
                playWhenReady = true
            }
        }
    }

    private fun destroyPlayer() {
        // pause abandons focus first, while audioFocusRequest still exists; releasePlayer then
        // nulls it, and after that abandoning on API 26+ would do nothing.
        pause()
        releasePlayer()
    }

    private fun initDalvovelPlayer() {
        context?.let { context ->
            imaAdsLoader = ImaAdsLoader.Builder(context).build()
            val dataSourceFactory = DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, TREK)
            )

            val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
                .setAdsLoaderProvider { imaAdsLoader }
                .setAdViewProvider(viewBinding.dalvovelPlayerView)

            player = ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build()
            viewBinding.dalvovelPlayerView.player = player
            imaAdsLoader?.setPlayer(viewBinding.dalvovelPlayerView.player)
            // Each new player starts at volume 0 with the silent icon, so the first play() only
            // sets playWhenReady and skips the focus request.
            viewBinding.dalvovelPlayerView.player?.volume = 0f
            viewBinding.volumeImageView.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.ic_lock_silent_mode))
        }
    }

    private fun initPlayer() {
        val mediaItem = MediaItem.Builder()
            .setUri("")
            .setAdTagUri(vastTag)
            .build()

        viewBinding.dalvovelPlayerView.player?.apply {
            setMediaItem(mediaItem)
            addListener(playerEventListener)
            prepare()
            // Playback stays off after prepare; play() decides when it starts.
            playWhenReady = false
            // Only builds the focus request on API 26+ and does not request focus itself.
            setAbandonAudioFocus()
        }
    }

    private fun initView() {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Posting defers the resize until after layout, so measuredWidth holds the measured width.
        post {
            reSizeForVastView(this, measuredWidth)
        }

        viewBinding.dalvovelPlayerView.apply {
            visibility = VISIBLE
        }

        viewBinding.volumeImageView.setOnClickListener {
            setVolumeAndIcon()
            play()
        }
        // The view listens to its own attach state, which drives resumePlayer and destroyPlayer.
        addOnAttachStateChangeListener(this)
    }

    private fun requestAudioFocus() {
        // On API 26+ a null audioFocusRequest gives null, which the elvis turns into -1. Below 26
        // the listener is passed directly with a transient gain.
        focusRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.run(audioManager::requestAudioFocus)
        } else {
            audioManager.requestAudioFocus(
                audioFocusChangeListener,
                android.media.AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        } ?: -1

        // Only a granted result starts playback. A delayed grant leaves the player paused until
        // the listener receives a gain and calls play.
        if (focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            canPlayWhenReady()
        }
    }

    private fun resumePlayer() {
        initDalvovelPlayer()
        initPlayer()
        play()
    }

    private fun setAbandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            audioFocusRequest = AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(audioAttributes!!)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(
                    audioFocusChangeListener
                )
                .build()
        }
    }

    private fun setVolumeAndIcon() {
        viewBinding.dalvovelPlayerView.player?.apply {
            // Example: at volume 1 the player goes to 0 with the silent icon; at 0, or any other
            // value, it goes to 1 with the sound-on icon.
            volume = if (viewBinding.dalvovelPlayerView.player?.volume == 1f) {
                viewBinding.volumeImageView.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.ic_lock_silent_mode))
                0f
            } else {
                viewBinding.volumeImageView.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.ic_lock_silent_mode_off))
                1f
            }
        }
    }

    override fun onViewAttachedToWindow(view: View) {
        resumePlayer()
    }

    override fun onViewDetachedFromWindow(view: View) {
        destroyPlayer()
    }

    fun pause() {
        viewBinding.dalvovelPlayerView.player?.apply {
            playWhenReady = false
            volume = 0f
            viewBinding.volumeImageView.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.ic_lock_silent_mode))
            releaseAbandonAudioFocus()
        }
    }

    fun play() {
        viewBinding.let {
            // Example: when muted, playback starts at once and any focus held is given up; at
            // volume 1, playback waits for focus to be granted.
            if (it.dalvovelPlayerView.player?.volume == 1f) {
                requestAudioFocus()
            } else {
                canPlayWhenReady()
                releaseAbandonAudioFocus()
            }
        }
    }

    fun releaseAbandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // After releasePlayer has nulled the request, this abandons nothing on API 26+.
            audioFocusRequest?.run(audioManager::abandonAudioFocusRequest)
        } else {
            audioManager.abandonAudioFocus(audioFocusChangeListener)
        }
    }

    fun releasePlayer() {
        imaAdsLoader?.apply {
            // The loader is detached from the player before it is released.
            setPlayer(null)
            release()
            imaAdsLoader = null
        }

        viewBinding.dalvovelPlayerView.player?.let { player ->
            player.removeListener(playerEventListener)
            player.release()
            // Clearing the view's player turns later calls through player?. into no-ops until the
            // next rebuild.
            viewBinding.dalvovelPlayerView.player = null
        }

        audioAttributes = null
        audioFocusRequest = null
    }

    fun setVastTag(vastTag: String) {
        // Stored only; initPlayer reads it the next time a media item is built.
        this.vastTag = vastTag
    }

    companion object {
        private const val TREK = "Trek"
    }
}
