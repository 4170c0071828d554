// Stand-in for JsBridge (not served): an android.webkit.WebView that gives each page a
// window.WebViewJavascriptBridge (send, callHandler) whose messages reach the registered BridgeHandlers,
// and whose callbacks get the handlers' replies.
package com.github.lzyzsd.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
open class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    private val handlers = HashMap<String, BridgeHandler>()
    private var defaultHandler: BridgeHandler? = null

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(object {
            @JavascriptInterface
            fun send(handlerName: String, data: String?, callbackId: String) {
                post { dispatch(handlerName, data, callbackId) }
            }
        }, NATIVE)
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                view.evaluateJavascript(BRIDGE_JS, null)
            }
        }
    }

    /** Handles the messages that name no handler (send). */
    fun setDefaultHandler(handler: BridgeHandler?) {
        defaultHandler = handler
    }

    fun registerHandler(handlerName: String, handler: BridgeHandler?) {
        if (handler == null) handlers.remove(handlerName) else handlers[handlerName] = handler
    }

    private fun dispatch(handlerName: String, data: String?, callbackId: String) {
        // With no default handler set, a message that names no handler goes unanswered here;
        // JsBridge starts with a DefaultHandler that replies.
        val handler = if (handlerName.isEmpty()) defaultHandler else handlers[handlerName]
        handler?.handler(data, CallBackFunction { reply ->
            if (callbackId.isNotEmpty()) evaluateJavascript(
                "WebViewJavascriptBridge._handleResponse(${JSONObject.quote(callbackId)},${JSONObject.quote(reply ?: "")})", null)
        })
    }

    private companion object {
        const val NATIVE = "_jsBridgeNative"
        const val BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},n=0;" +
            "window.WebViewJavascriptBridge={" +
            "callHandler:function(h,d,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}" +
            "$NATIVE.send(h||'',typeof d=='string'?d:JSON.stringify(d),id);}," +
            "send:function(d,cb){this.callHandler('',d,cb);}," +
            "_handleResponse:function(id,d){var cb=cbs[id];if(cb){delete cbs[id];cb(d);}}};" +
            "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();"
    }
}
