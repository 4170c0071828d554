/*
 * Turns Aliyun push callbacks into app state. Message content is written to the MessageInfoUtils
 * cache, then read back and broadcast. Each notification posts RedDot and RefreshMessageTab built
 * from its type extra and asks MsgPresenter for the total unread count. An opened notification's
 * JSON extras are parsed into NotificationData and handed to openPushTarget. The remaining
 * callbacks only log.
 */
package com.galvidex.springhalo.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.push.AliyunMessageIntentService
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.galvidex.springhalo.data.NotificationData
import com.galvidex.springhalo.fragment.RedDot
import com.galvidex.springhalo.fragment.RefreshMessageTab
import com.galvidex.springhalo.openPushTarget
import com.galvidex.springhalo.presenter.MsgPresenter
import com.galvidex.springhalo.utils.MessageInfoUtils
import org.greenrobot.eventbus.EventBus

/**
 * Receives Aliyun push callbacks on a worker thread: a message carries the unread counts (MessageInfo JSON), a
 * notification refreshes the messages tab and the counts, an opened notification leads where its extras say.
 * Events go out on the main thread, as their subscribers touch views.
 */
class MyMessageIntentService : AliyunMessageIntentService() {
    /**
     * 推送消息的回调方法
     */
    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {
        LogUtils.d("onMessage")
        // A null message passes null content to the cache update.
        MessageInfoUtils.updateMessageInfoCache(cPushMessage?.content)
        // Posts the value read back from the cache rather than the raw content. If the cache
        // yields null, nothing is posted.
        MessageInfoUtils.getMessageInfoCache()?.let { postOnMain(it) }
    }

    /**
     * 推送通知的回调方法
     */
    override fun onNotification(
            context: Context?,
            title: String?,
            summary: String?,
            extraMap: Map<String?, String?>?
    ) {
        LogUtils.d("onNotification")
        // A missing extras map or a missing type key gives null, and both events are still posted
        // with that null.
        val type = extraMap?.get("type")
        postOnMain(RedDot(type), RefreshMessageTab(type))
        // A new presenter is created for each notification to fetch the unread total.
        MsgPresenter().getTotalUnReadMessage()
    }

    /**
     * 通知点击回调
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extMap: String?) {
        LogUtils.d("onNotificationOpened")
        // Null extras parse as "{}", which gives a NotificationData with default fields. A null
        // context falls back to the service itself.
        openPushTarget(context ?: this, title, GsonUtils.fromJson(extMap ?: "{}", NotificationData::class.java))
    }

    /**
     * 从通知栏打开通知扩展处理框架 extraMap 通知参数
     */
    override fun onNotificationReceivedInApp(
            context: Context?,
            title: String?,
            summary: String?,
            extraMap: Map<String?, String?>?,
            openType: Int,
            openActivity: String?,
            openUrl: String?
    ) {
        LogUtils.d("onNotificationReceivedInApp")
    }

    /**
     * 推送删除通知的回调
     */
    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        LogUtils.d("onNotificationRemoved")
    }

    /**
     * 通知无动作回调（只弹出通知，不带其他动作）
     */
    override fun onNotificationClickedWithNoAction(
            context: Context?,
            title: String?,
            summary: String?,
            extMap: String?
    ) {
        LogUtils.d("onNotificationClickedWithNoAction")
    }

    private fun postOnMain(vararg events: Any) {
        // One Handler post delivers all events in argument order within a single main-thread run,
        // so RedDot reaches subscribers before RefreshMessageTab.
        Handler(Looper.getMainLooper()).post { events.forEach { EventBus.getDefault().post(it) } }
    }
}
