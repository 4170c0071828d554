/*
 * Web client that logs each request and navigation. In new-page mode, it opens links to other
 * .html paths in a fresh WebViewActivity instead of loading them in place.
 */
package com.galvidex.springhalo

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.blankj.utilcode.util.LogUtils
import com.just.agentweb.WebViewClient

class AppWebViewClient(
    private val rootPath: String,
    val context: Context,
    private val newPageMode: Boolean = false
) : WebViewClient() {

    /**
     * A path such as "/src/views/a.html" gives true. A missing URL or path gives false.
     */
    private fun isHtmlRequest(request: WebResourceRequest): Boolean {
        return request.url?.path?.contains(".html") ?: false
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        LogUtils.i("shouldInterceptRequest:${request?.url}")
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * With newPageMode on, a request whose path differs from rootPath and contains ".html" opens a
     * new screen with newPageMode off, so that screen never spawns more. Its return of true stops
     * this view from loading the link. A request for rootPath or for a non-html path returns false
     * and loads in place. With the mode off, or with a null request, the base client decides.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request != null) {
            LogUtils.i("shouldOverrideUrlLoading:${request.url}")
            if (newPageMode){
                if (request.url.path != rootPath){
                    if (isHtmlRequest(request)){
                        WebViewActivity.showActivity(context,request.url.toString(), newPageMode = false)
                        return true
                    }
                }
                return false
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }



}
