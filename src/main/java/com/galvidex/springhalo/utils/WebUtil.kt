/*
 * Builds H5 page URLs by passing fixed query values to the replaceUriParameter extension. Shared
 * pages get share=1, platform=2 and a mediumId, while in-app pages get share=0 and platform=2.
 */
package com.galvidex.springhalo.utils

import android.net.Uri
import com.galvidex.springhalo.extension.replaceUriParameter

object WebUtil {

    /**
     * 获取分享url
     */
    fun getFormattedShareUrl(url: String): String {
        val uri = Uri.parse(url)
        val tagMap = mutableMapOf<String, String>()
        tagMap["share"] = "1"
        tagMap["platform"] = 2.toString()
        tagMap["mediumId"] = "0-0-0-0-0"

        return uri.replaceUriParameter(uri, tagMap).toString()

    }

    /**
     * 获取格式规范的h5 url需要的链接 (主要格式化platform参数和shre参数)
     * share是否分享
     * 2为android端
     */
    fun getHybridPageUrl(url: String, queryMap: MutableMap<String, String>? = null): String {
        if (queryMap != null) {
            // This writes into the caller's map, so the caller's map holds share=0 and platform=2
            // once the method returns.
            queryMap["share"] = "0"
            queryMap["platform"] = 2.toString()

            val uri = Uri.parse(url)
            return uri?.replaceUriParameter(uri, queryMap).toString()
        } else {
            val tagMap = mutableMapOf<String, String>()
            tagMap["share"] = "0"
            tagMap["platform"] = 2.toString()
            val uri = Uri.parse(url)
            var keepUri = uri.replaceUriParameter(uri, tagMap)
            return keepUri.toString()
        }
    }
}
