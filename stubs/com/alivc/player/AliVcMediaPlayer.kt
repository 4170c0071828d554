// Stand-in for the Aliyun VOD player (a native renderer, not served): nothing is decoded or drawn on the
// surface. prepareToPlay reports prepared on the main looper; play() runs a PlaybackClock (see
// com/aliyun/player/PlaybackClock.kt) that reports each tick as an empty PCM frame (currentPosition moves on)
// and completion at the clip's end; stop() reports stopped; destroy() drops a pending prepare.
package com.alivc.player

import android.content.Context
import android.view.SurfaceView
import com.aliyun.player.PlaybackClock

class AliVcMediaPlayer(context: Context, val surfaceView: SurfaceView) {
    private val clock = PlaybackClock({ pcmDataListener?.onPcmData(ByteArray(0), 0) }, { completedListener?.onCompleted() })
    private var stoppedListener: MediaPlayer.MediaPlayerStoppedListener? = null
    private var preparedListener: MediaPlayer.MediaPlayerPreparedListener? = null
    private var completedListener: MediaPlayer.MediaPlayerCompletedListener? = null
    private var pcmDataListener: MediaPlayer.MediaPlayerPcmDataListener? = null
    private var prepared = false
    private var videoScalingMode: MediaPlayer.VideoScalingMode? = null

    var source: String? = null
        private set
    val isPlaying: Boolean
        get() = clock.running
    val currentPosition: Int
        get() = clock.positionMs.toInt()

    fun setVideoScalingMode(mode: MediaPlayer.VideoScalingMode) {
        videoScalingMode = mode
    }

    fun setStoppedListener(listener: MediaPlayer.MediaPlayerStoppedListener?) {
        stoppedListener = listener
    }

    fun setPreparedListener(listener: MediaPlayer.MediaPlayerPreparedListener?) {
        preparedListener = listener
    }

    fun setCompletedListener(listener: MediaPlayer.MediaPlayerCompletedListener?) {
        completedListener = listener
    }

    fun setPcmDataListener(listener: MediaPlayer.MediaPlayerPcmDataListener?) {
        pcmDataListener = listener
    }

    fun prepareToPlay(path: String) {
        source = path
        clock.load()
        prepared = false
        clock.handler.post {
            if (source != path || prepared) return@post
            prepared = true
            preparedListener?.onPrepared()
        }
    }

    fun play() {
        if (prepared) clock.run()
    }

    fun pause() = clock.stop()

    fun stop() {
        reset()
        clock.handler.post { stoppedListener?.onStopped() }
    }

    fun reset() {
        clock.load()
        prepared = false
    }

    /** Releases the player: nothing it was given reports after this. */
    fun destroy() {
        reset()
        source = null
    }

    companion object {
        var initialised = false
            private set

        @JvmStatic
        fun init(context: Context) {
            initialised = true
        }
    }
}
