// Stand-in for the Aliyun push SDK (a push service, not served): registration answers with a device id
// derived from the device's Android id; the vendor channel registrations are accepted and do nothing.
@file:JvmName("PushStandIn")
package com.alibaba.sdk.android.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.util.UUID

interface CommonCallback {
    fun onSuccess(response: String?)
    fun onFailed(errorCode: String?, errorMsg: String?)
}

interface CloudPushService {
    val deviceId: String
    fun register(context: Context, callback: CommonCallback)
    fun setNotificationSmallIcon(iconId: Int)
}

internal class StandInCloudPushService(private val context: Context) : CloudPushService {
    var smallIcon = 0
        private set

    override val deviceId: String
        get() {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            return UUID.nameUUIDFromBytes((context.packageName + androidId).toByteArray()).toString().replace("-", "")
        }

    override fun register(context: Context, callback: CommonCallback) {
        Handler(Looper.getMainLooper()).post { callback.onSuccess("success") }
    }

    override fun setNotificationSmallIcon(iconId: Int) {
        smallIcon = iconId
    }
}
