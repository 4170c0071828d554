// Stand-in for the Aliyun short-video SDK's LittleHttpManager (not served): initialising it only records it.
package com.aliyun.apsara.alivclittlevideo.net

import android.content.Context

class LittleHttpManager private constructor() {
    var initialised = false
        private set

    fun init(context: Context) {
        initialised = true
    }

    companion object {
        private val INSTANCE = LittleHttpManager()

        @JvmStatic
        fun getInstance(): LittleHttpManager = INSTANCE
    }
}
