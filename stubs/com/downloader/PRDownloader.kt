// Stand-in for PRDownloader (not served): the app only initialises it.
package com.downloader

import android.content.Context

object PRDownloader {
    var initialised = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        initialised = true
    }
}
