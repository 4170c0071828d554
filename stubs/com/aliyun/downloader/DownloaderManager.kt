// Stand-in for the Aliyun short-video SDK's DownloaderManager (not served): initialising it only records it.
package com.aliyun.downloader

import android.content.Context

class DownloaderManager private constructor() {
    var initialised = false
        private set

    fun init(context: Context) {
        initialised = true
    }

    companion object {
        private val INSTANCE = DownloaderManager()

        @JvmStatic
        fun getInstance(): DownloaderManager = INSTANCE
    }
}
