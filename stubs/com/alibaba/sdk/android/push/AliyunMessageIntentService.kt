// Stand-in for the Aliyun push SDK's AliyunMessageIntentService (see PushStandIn.kt): nothing is pushed to
// the device and no notification is posted, so the notification callbacks never run; onMessage runs when the
// service is started with an intent carrying a message (EXTRA_MESSAGE_ID, EXTRA_TITLE, EXTRA_CONTENT).
package com.alibaba.sdk.android.push

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.notification.CPushMessage

@Suppress("DEPRECATION")
abstract class AliyunMessageIntentService : IntentService("AliyunMessageIntentService") {
    override fun onHandleIntent(intent: Intent?) {
        val messageId = intent?.getStringExtra(EXTRA_MESSAGE_ID) ?: return
        onMessage(this, CPushMessage(messageId, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT)))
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
        const val EXTRA_MESSAGE_ID = "messageId"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
    }
}
