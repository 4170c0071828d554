package com.galvidex.springhalo.service

import android.content.Context
import com.alibaba.sdk.android.push.AliyunMessageIntentService
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.blankj.utilcode.util.LogUtils

/**
 * Receives Aliyun push callbacks. Each callback only logs its own name and ignores its arguments,
 * so no message, notification or click is acted on here.
 */
class MyMessageIntentService : AliyunMessageIntentService() {
    /**
     * 推送消息的回调方法
     */
    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {
        LogUtils.d("onMessage")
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
    }

    /**
     * 通知点击回调
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extMap: String?) {
        LogUtils.d("onNotificationOpened")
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
}
