/*
 * Logs page console output, returns a 1×1 bitmap as the default video poster, and copies each
 * received page title into the optional title bar.
 */
package com.galvidex.springhalo

import android.graphics.Bitmap
import android.webkit.ConsoleMessage
import android.webkit.WebView
import com.blankj.utilcode.util.LogUtils
import com.galvidex.springhalo.customview.AppTitleBar
import com.just.agentweb.WebChromeClient

/**
 * app 专属的 chrome client
 */
class AppChromeClient(private val titleBar: AppTitleBar? = null): WebChromeClient() {

    override fun getDefaultVideoPoster(): Bitmap? {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * Message, line, source and level are logged before the default handling runs.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        consoleMessage?.run {
            LogUtils.i("message:" + message() + ",\n" +
                    "lineNumber:" + lineNumber() + "\n" +
                    " sourceId:" + sourceId() + "\n" +
                    " messageLevel:" + messageLevel() + " ")
        }
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Does nothing when no title bar was passed in.
        titleBar?.titleTv?.text = title
    }
}
