// Stand-ins for the Aliyun short-video and player SDKs' start-up calls (a native renderer and codecs,
// not served): each records that it was initialised and does nothing else.
package com.aliyun.sys

import android.content.Context

object AlivcSdkCore {
    enum class AlivcLogLevel { AlivcLogInfo }

    var registered = false
        private set
    var logLevel: AlivcLogLevel? = null
        private set

    @JvmStatic
    fun register(context: Context) {
        registered = true
    }

    @JvmStatic
    fun setLogLevel(level: AlivcLogLevel) {
        logLevel = level
    }
}
