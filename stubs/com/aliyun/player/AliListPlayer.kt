// Stand-in for the Aliyun list player (a native renderer, not served): it keeps the urls by id and plays the
// one moveTo picks on a PlaybackClock. On the main looper it reports prepared, then (with auto play, or on
// start()) AutoPlayStart and the first-frame render, the position (CurrentPosition) as the clock runs, and at
// the end LoopingStart (isLoop) or completion. Nothing is fetched, decoded or drawn on the display.
package com.aliyun.player

import android.view.SurfaceHolder
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode

class AliListPlayer internal constructor() {
    private val urls = LinkedHashMap<String, String>()
    private val clock = PlaybackClock({ info(InfoCode.CurrentPosition, it) }, { onClipEnd() })
    private var infoListener: IPlayer.OnInfoListener? = null
    private var renderingStartListener: IPlayer.OnRenderingStartListener? = null
    private var completionListener: IPlayer.OnCompletionListener? = null
    private var preparedListener: IPlayer.OnPreparedListener? = null
    private var autoPlay = false
    private var prepared = false
    private var startRequested = false
    private var rendered = false

    private var preloadCount = 0
    private var display: SurfaceHolder? = null
    var isLoop = false
    var currentUid: String? = null
        private set
    val currentUrl: String?
        get() = currentUid?.let { urls[it] }
    val duration: Long
        get() = clock.durationMs

    fun setAutoPlay(auto: Boolean) {
        autoPlay = auto
    }

    fun setPreloadCount(count: Int) {
        preloadCount = count
    }

    fun setOnInfoListener(listener: IPlayer.OnInfoListener?) {
        infoListener = listener
    }

    fun setOnRenderingStartListener(listener: IPlayer.OnRenderingStartListener?) {
        renderingStartListener = listener
    }

    fun setOnCompletionListener(listener: IPlayer.OnCompletionListener?) {
        completionListener = listener
    }

    fun setOnPreparedListener(listener: IPlayer.OnPreparedListener?) {
        preparedListener = listener
    }

    fun addUrl(url: String, uid: String) {
        urls[uid] = url
    }

    fun clear() {
        clock.stop()
        urls.clear()
        currentUid = null
        prepared = false
    }

    /** Switches to the source added under uid and prepares it; an unknown uid is ignored. */
    fun moveTo(uid: String) {
        if (uid !in urls) return
        clock.load()
        currentUid = uid
        prepared = false
        rendered = false
        clock.handler.post {
            if (currentUid != uid || prepared) return@post
            prepared = true
            preparedListener?.onPrepared()
            if (autoPlay) {
                info(InfoCode.AutoPlayStart)
                play()
            } else if (startRequested) play()
        }
    }

    fun start() {
        startRequested = true
        if (prepared) play()
    }

    fun pause() {
        startRequested = false
        clock.stop()
    }

    /** Nothing is drawn, so there is nothing to redraw. */
    fun redraw() = Unit

    fun setDisplay(holder: SurfaceHolder?) {
        display = holder
    }

    fun release() {
        clear()
        clock.handler.removeCallbacksAndMessages(null)
        infoListener = null
        renderingStartListener = null
        completionListener = null
        preparedListener = null
    }

    private fun play() {
        if (!rendered) {
            rendered = true
            renderingStartListener?.onVideoRenderingStart()
        }
        clock.run()
    }

    private fun onClipEnd() {
        if (isLoop) {
            clock.positionMs = 0
            info(InfoCode.LoopingStart)
            clock.run()
        } else completionListener?.onCompletion()
    }

    private fun info(code: InfoCode, value: Long = 0) {
        infoListener?.onInfo(InfoBean(code, value))
    }
}
