// Stand-in for the Aliyun short-video SDK's FastClickUtil (not served): a tap within 500 ms after the last one is a fast click.
package com.aliyun.video.common.utils

import android.os.SystemClock

object FastClickUtil {
    private const val MIN_INTERVAL_MS = 500L
    private var lastClick = -MIN_INTERVAL_MS

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.uptimeMillis()
        val fast = now - lastClick in 0 until MIN_INTERVAL_MS
        if (!fast) lastClick = now
        return fast
    }
}
