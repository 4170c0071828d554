// Stand-in for the Aliyun push SDK's factory (see PushStandIn.kt).
package com.alibaba.sdk.android.push.noonesdk

import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.StandInCloudPushService

object PushServiceFactory {
    private var service: CloudPushService? = null

    @JvmStatic
    fun init(context: Context) {
        service = StandInCloudPushService(context.applicationContext)
    }

    @JvmStatic
    fun getCloudPushService(): CloudPushService =
        service ?: throw IllegalStateException("PushServiceFactory.init must run first")
}
