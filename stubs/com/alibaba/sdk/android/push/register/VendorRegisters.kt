// Stand-ins for the Aliyun push SDK's vendor channels: there is no vendor channel here, registering does nothing.
package com.alibaba.sdk.android.push.register

import android.content.Context

object MiPushRegister {
    @JvmStatic
    fun register(context: Context, appId: String, appKey: String) = Unit
}

object OppoRegister {
    @JvmStatic
    fun register(context: Context, appKey: String, appSecret: String) = Unit
}

object VivoRegister {
    @JvmStatic
    fun register(context: Context) = Unit
}
