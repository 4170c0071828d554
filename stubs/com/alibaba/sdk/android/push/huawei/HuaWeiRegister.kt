// Stand-in for the Aliyun push SDK's Huawei channel: there is no vendor channel here, registering does nothing.
package com.alibaba.sdk.android.push.huawei

import android.app.Application

object HuaWeiRegister {
    @JvmStatic
    fun register(application: Application) = Unit
}
