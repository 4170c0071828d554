// Part of the stand-ins for the Aliyun players (native renderers, not served): nothing is decoded or drawn;
// a clip plays on a clock that advances its position every TICK_MS on the main looper until the clip's
// length, clipDurationMs, which a run sets (the stand-in cannot read a length from the media).
package com.aliyun.player

import android.os.Handler
import android.os.Looper

class PlaybackClock internal constructor(private val onPosition: (Long) -> Unit, private val onEnd: () -> Unit) {
    internal val handler = Handler(Looper.getMainLooper())
    internal var durationMs = 0L
    internal var positionMs = 0L
    internal var running = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            positionMs = minOf(positionMs + TICK_MS, durationMs)
            onPosition(positionMs)
            if (positionMs < durationMs) handler.postDelayed(this, TICK_MS)
            else { running = false; onEnd() }
        }
    }

    internal fun load() {
        stop()
        positionMs = 0
        durationMs = clipDurationMs
    }

    internal fun run() {
        if (running) return
        running = true
        handler.postDelayed(tick, TICK_MS)
    }

    internal fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    companion object {
        const val TICK_MS = 500L

        /** The length every clip is given. */
        @JvmStatic
        var clipDurationMs = 15_000L
    }
}
