// Stand-in for AgentWeb (not served): its WebViewClient is android's.
package com.just.agentweb

open class WebViewClient : android.webkit.WebViewClient()
