// Stand-in for the Aliyun push SDK's AliyunMessageIntentService (see PushStandIn.kt): PushCloud starts it with a
// message (onMessage), a notification it posted (onNotification) or the tap on that notification
// (onNotificationOpened, extMap being the notification's extras as a JSON object).
package com.alibaba.sdk.android.push

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.notification.CPushMessage
import org.json.JSONObject

@Suppress("DEPRECATION")
abstract class AliyunMessageIntentService : IntentService("AliyunMessageIntentService") {
    /**
     * Only onMessage, onNotification and onNotificationOpened are ever reached here; the Aliyun
     * SDK also calls onNotificationReceivedInApp, onNotificationRemoved and
     * onNotificationClickedWithNoAction for in-app, dismissed and no-action notifications.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent ?: return
        val title = intent.getStringExtra(EXTRA_TITLE)
        val content = intent.getStringExtra(EXTRA_CONTENT)
        val ext = intent.getStringExtra(EXTRA_EXT)
        when (intent.action) {
            ACTION_NOTIFICATION_RECEIVED -> onNotification(this, title, content, HashMap<String?, String?>().apply {
                JSONObject(ext ?: "{}").let { o -> o.keys().forEach { put(it, o.getString(it)) } }
            })
            ACTION_NOTIFICATION_OPENED -> onNotificationOpened(this, title, content, ext)
            else -> onMessage(this, CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID) ?: return, title, content))
        }
    }

    protected abstract fun onMessage(context: Context?, cPushMessage: CPushMessage?)

    protected abstract fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String?, String?>?)

    protected abstract fun onNotificationOpened(context: Context?, title: String?, summary: String?, extMap: String?)

    protected abstract fun onNotificationReceivedInApp(
        context: Context?, title: String?, summary: String?, extraMap: Map<String?, String?>?,
        openType: Int, openActivity: String?, openUrl: String?
    )

    protected abstract fun onNotificationRemoved(context: Context?, messageId: String?)

    protected abstract fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extMap: String?)

    companion object {
        const val ACTION_MESSAGE = "com.alibaba.sdk.android.push.RECEIVE"
        const val ACTION_NOTIFICATION_RECEIVED = "com.alibaba.push2.action.NOTIFICATION_RECEIVED"
        const val ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED"
        const val EXTRA_MESSAGE_ID = "messageId"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_EXT = "ext"
    }
}
