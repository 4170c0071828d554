// Stand-in for AgentWeb (not served): builds an android.webkit.WebView into the given parent and loads the page.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import org.json.JSONObject

class AgentWeb private constructor(val webCreator: WebCreator) {

    val jsAccessEntrace = JsAccessEntrace(webCreator.webView)
    val webLifeCycle = WebLifeCycle(webCreator.webView)

    /** Steps back in the page history; false when there is nothing to go back to. */
    fun back(): Boolean {
        // Only page history is walked here; AgentWeb's back() first leaves a full-screen video if
        // one is showing.
        val webView = webCreator.webView
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    /** Returned by createAgentWeb(); go() loads the page. */
    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun ready() = this

        fun go(url: String?): AgentWeb {
            if (!url.isNullOrEmpty()) agentWeb.webCreator.webView.loadUrl(url)
            return agentWeb
        }
    }

    class WebCreator internal constructor(val webView: WebView)

    class JsAccessEntrace internal constructor(private val webView: WebView) {
        /** Calls the page's global function [method] with the string [params]. */
        fun quickCallJs(method: String, vararg params: String) {
            webView.evaluateJavascript("$method(${params.joinToString(",") { JSONObject.quote(it) }})", null)
        }
    }

    class WebLifeCycle internal constructor(private val webView: WebView) {
        fun onPause() {
            webView.onPause()
            webView.pauseTimers()
        }

        fun onResume() {
            webView.onResume()
            webView.resumeTimers()
        }

        fun onDestroy() {
            webView.stopLoading()
            // The WebView sits in AgentWeb's own container, which leaves the app's parent with it.
            val container = webView.parent as? View
            (container?.parent as? ViewGroup)?.removeView(container)
            webView.destroy()
        }
    }

    class AgentBuilder internal constructor(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var useIndicator = false
        private var settings: AbsAgentWebSettings? = null
        private var webViewClient: WebViewClient? = null
        private var webChromeClient: WebChromeClient? = null
        private val javascriptInterfaces = LinkedHashMap<String, Any>()

        fun setAgentWebParent(parent: ViewGroup?, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator() = apply { useIndicator = true }
        fun setAgentWebWebSettings(settings: AbsAgentWebSettings?) = apply { this.settings = settings }
        fun setWebViewClient(client: WebViewClient?) = apply { webViewClient = client }
        fun setWebChromeClient(client: WebChromeClient?) = apply { webChromeClient = client }
        fun addJavascriptInterface(name: String, any: Any) = apply { javascriptInterfaces[name] = any }

        @SuppressLint("JavascriptInterface")
        fun createAgentWeb(): PreAgentWeb {
            val parent = requireNotNull(parent) { "setAgentWebParent first" }
            val webView = WebView(activity)
            (settings ?: AbsAgentWebSettings.getInstance()).bind(webView)
            // With no client given, the WebView keeps none, so a tapped link leaves the app for
            // another one; AgentWeb always installs its own client, which loads pages in place.
            webViewClient?.let { webView.webViewClient = it }
            val chromeClient = webChromeClient ?: WebChromeClient()
            webView.webChromeClient = chromeClient
            javascriptInterfaces.forEach { (name, any) -> webView.addJavascriptInterface(any, name) }
            val container = FrameLayout(activity)
            container.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            val indicator = if (!useIndicator) null else
                ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).also {
                    val height = (2 * activity.resources.displayMetrics.density).toInt()
                    container.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP))
                }
            chromeClient.indicator = indicator
            parent.addView(container, layoutParams)
            return PreAgentWeb(AgentWeb(WebCreator(webView)))
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = AgentBuilder(activity)

        @JvmStatic
        fun with(fragment: Fragment) = AgentBuilder(fragment.requireActivity())
    }
}
