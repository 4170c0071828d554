// Stand-in for AgentWeb (not served): the settings of the WebView AgentWeb creates.
package com.just.agentweb

import android.webkit.WebSettings
import android.webkit.WebView

open class AbsAgentWebSettings protected constructor() {
    /** Null until AgentWeb has created its WebView, as in AgentWeb. */
    var webSettings: WebSettings? = null
        private set

    internal fun bind(webView: WebView) {
        webSettings = webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): AbsAgentWebSettings = AbsAgentWebSettings()
    }
}
