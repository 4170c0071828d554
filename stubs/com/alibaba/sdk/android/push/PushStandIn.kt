// Stand-in for the Aliyun push SDK (a push service, not served): registration answers with a device id
// derived from the device's Android id; the vendor channel registrations are accepted and do nothing.
// PushCloud is the push servers' side: what it sends reaches the AliyunMessageIntentService the manifest names.
@file:JvmName("PushStandIn")
package com.alibaba.sdk.android.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.alibaba.sdk.android.push.AliyunMessageIntentService.Companion.ACTION_MESSAGE
import com.alibaba.sdk.android.push.AliyunMessageIntentService.Companion.ACTION_NOTIFICATION_OPENED
import com.alibaba.sdk.android.push.AliyunMessageIntentService.Companion.ACTION_NOTIFICATION_RECEIVED
import com.alibaba.sdk.android.push.AliyunMessageIntentService.Companion.EXTRA_CONTENT
import com.alibaba.sdk.android.push.AliyunMessageIntentService.Companion.EXTRA_EXT
import com.alibaba.sdk.android.push.AliyunMessageIntentService.Companion.EXTRA_MESSAGE_ID
import com.alibaba.sdk.android.push.AliyunMessageIntentService.Companion.EXTRA_TITLE
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import org.json.JSONObject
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

/**
 * Sends to this device: a message goes to the service at once; a notification is posted on channel "1" with the
 * registered small icon, reported to the service, and its tap starts the service with the notification's extras.
 */
object PushCloud {
    fun sendMessage(context: Context, messageId: String, title: String, content: String) {
        context.startService(serviceIntent(context, ACTION_MESSAGE).putExtra(EXTRA_MESSAGE_ID, messageId)
            .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content))
    }

    fun sendNotification(context: Context, id: Int, title: String, summary: String, extras: Map<String, String>) {
        val icon = (PushServiceFactory.getCloudPushService() as StandInCloudPushService).smallIcon
        val intent = { action: String ->
            serviceIntent(context, action).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, summary).putExtra(EXTRA_EXT, JSONObject(extras).toString())
        }
        val tap = PendingIntent.getService(context, id, intent(ACTION_NOTIFICATION_OPENED), PendingIntent.FLAG_IMMUTABLE)
        NotificationManagerCompat.from(context).notify(id, NotificationCompat.Builder(context, "1").setSmallIcon(icon)
            .setContentTitle(title).setContentText(summary).setContentIntent(tap).setAutoCancel(true).build())
        context.startService(intent(ACTION_NOTIFICATION_RECEIVED))
    }

    private fun serviceIntent(context: Context, action: String): Intent {
        val services = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        val name = services.first { AliyunMessageIntentService::class.java.isAssignableFrom(Class.forName(it.name)) }.name
        return Intent(action).setClassName(context, name)
    }
}
