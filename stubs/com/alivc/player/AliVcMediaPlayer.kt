// Stand-in for the Aliyun VOD player (a native renderer, not served): init only records it.
package com.alivc.player

import android.content.Context

class AliVcMediaPlayer {
    companion object {
        var initialised = false
            private set

        @JvmStatic
        fun init(context: Context) {
            initialised = true
        }
    }
}
