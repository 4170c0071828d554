/*
 * Hosts a bridge web view that loads a fixed page and answers script calls. The default handler
 * logs the incoming data and replies; the saveData handler replies with the same fixed text
 * without reading its data. Back goes through web history first, and FireLog is told about pause
 * and resume.
 */
package com.galvidex.springhalo

import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.galvidex.springhalo.queue.FireLog
import androidx.appcompat.app.AppCompatActivity

class WebActivity : AppCompatActivity() {

        public override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.activity_web)

                // Both handlers are single shared instances with private constructors, so every
                // activity instance registers the same objects.
                findViewById<BridgeWebView>(R.id.webview).setDefaultHandler(JsLogHandler.instance)
                findViewById<BridgeWebView>(R.id.webview).registerHandler("saveData", JsReplyHandler.instance)

                findViewById<BridgeWebView>(R.id.webview).loadUrl("https://github.com/lzyzsd/JsBridge")

                supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        /**
         * Back steps back in web history when there is an earlier entry, and otherwise closes
         * the activity.
         */
        override fun onBackPressed() {
                val webView = findViewById<BridgeWebView>(R.id.webview)
                // Goes back while the web view has an earlier history entry, and falls through to
                // closing the activity only when there is none.
                if (webView.canGoBack()) {
                        webView.goBack()
                } else {
                        super.onBackPressed()
                }
        }

        class JsReplyHandler private constructor() : BridgeHandler {

                /**
                 * Ignores data. The callback may be null, and then no reply is sent.
                 */
                override fun handler(data: String?, function: CallBackFunction?) {
                        function?.onCallBack("Received data from JS")
                }

                companion object {
                        val instance: JsReplyHandler = JsReplyHandler()
                }
        }

        class JsLogHandler private constructor() : BridgeHandler {

                /**
                 * Logs the raw data at debug level and always replies. Unlike JsReplyHandler, this
                 * handler takes a non-null callback.
                 */
                override fun handler(data: String?, function: CallBackFunction) {
                        LogUtils.d(data)
                        function.onCallBack("Received data from JS")
                }

                companion object {
                        val instance: JsLogHandler = JsLogHandler()
                }
        }

        override fun onResume() {
                super.onResume()
                // Reports resume and pause to FireLog in the same way the video activity does.
                FireLog.onResume(this)
        }

        override fun onPause() {
                super.onPause()
                FireLog.onPause(this)
        }
}
