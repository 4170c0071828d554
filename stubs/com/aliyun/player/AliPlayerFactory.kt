// Stand-in for the Aliyun player's factory (a native renderer, not served; see PlaybackClock.kt).
package com.aliyun.player

import android.content.Context

object AliPlayerFactory {
    @JvmStatic
    fun createAliListPlayer(context: Context) = AliListPlayer()
}
