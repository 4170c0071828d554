/*
 * Loads the message list in pages, refreshes the total unread count, and reports messages as read,
 * each with one network request per call. List results go to the MsgView given to the constructor.
 * The unread count and mark-read results are posted as MessageInfo on the default EventBus for any
 * subscriber. getMessageData fetches the first page and stores the returned offset, and
 * loadMoreMessage pages on from it, so the first call has to come before paging.
 */
package com.galvidex.springhalo.presenter

import com.blankj.utilcode.util.LogUtils
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.MESSAGE_READ_FUNC_DEBUG
import com.galvidex.springhalo.data.MessageInfo
import com.galvidex.springhalo.data.MsgData
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.MessageInfoUtils
import com.galvidex.springhalo.view.MsgView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 * @说明: Msg 页面
 *
 */
class MsgPresenter constructor(val messageView: MsgView? = null) : MvpBasePresenter<MsgView>() {

    /**
     * This is the paging cursor, taken from the last MsgData response. It stays 0 until a response
     * arrives, so a loadMoreMessage call made first asks for offset 0.
     */
    private var offset = 0

    /**
     * Loading is shown when the subscription starts and hidden on completion; on error only
     * showError is called. With a null messageView all view calls are skipped, but the offset is
     * still stored.
     */
    fun getMessageData() {
        NetworkManager.request.getMyMessage()
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<MsgData> {
                override fun onComplete() {
                    messageView?.hideLoading()
                }

                override fun onError(t: Throwable) {
                    messageView?.showError(t)
                }

                override fun onSubscribe(d: Disposable) {
                    messageView?.showLoading()
                }

                override fun onNext(data: MsgData) {
                    messageView?.updateMsg(data.message)
                    // Example: if the first page answers with offset 20, the next loadMoreMessage
                    // requests getMyMessage(20).
                    offset = data.offset
                }
            })
    }

    /**
     * update total un read message
     */
    fun getTotalUnReadMessage() {
        // The count is not shown on any view here. Subscribers of the posted MessageInfo receive
        // it, and a failure is only logged.
        NetworkManager.request.getTotalUnReadCount()
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<MessageInfo> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(data: MessageInfo) {
                    // A positive followRecommend marks follower messages as kept unread before the
                    // cache is refreshed with the same data and broadcast.
                    if (data.followRecommend > 0) {
                        MessageInfoUtils.markKeepUnReadFollowerMessage()
                    }

                    MessageInfoUtils.updateMessageInfoCache(data)
                    EventBus.getDefault().post(data)
                }

                override fun onError(t: Throwable) {
                    LogUtils.e("PUSH_TAG", "获取消息未读总数失败：" + t)
                }

                override fun onComplete() {
                }
            })
    }

    fun loadMoreMessage() {
        NetworkManager.request.getMyMessage(offset)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<MsgData> {
                override fun onComplete() {
                    messageView?.hideLoading()
                }

                override fun onError(t: Throwable) {
                    messageView?.showError(t)
                }

                override fun onSubscribe(d: Disposable) {
                    messageView?.showLoading()
                }

                // This appends rather than replaces, then advances the cursor so that repeated
                // calls walk through the pages in order.
                override fun onNext(data: MsgData) {
                    messageView?.addMoreMessage(data.message)
                    offset = data.offset
                }
            })
    }

    /**
     * mark message has been read
     */
    fun markMessageHasRead(messageType: MessageType, onMarkFinished: () -> Unit) {
        LogUtils.i("PUSH_TAG", "请求消除未读：" + messageType.value)
        // When the flag is true no request is sent and onMarkFinished is never called; only the
        // log line above is written.
        if (!MESSAGE_READ_FUNC_DEBUG) {
            val params = HashMap<String, Any>()
            params["type"] = messageType.value


            NetworkManager.request.notificationReport(params)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<MessageInfo> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(data: MessageInfo) {
                        EventBus.getDefault().post(data)
                        // The callback runs after a received item and also on error, so the caller
                        // learns that the attempt ended either way. A stream that completes
                        // without an item never calls it.
                        onMarkFinished.invoke()
                    }

                    override fun onComplete() {
                    }

                    override fun onError(t: Throwable) {
                        LogUtils.e("PUSH_TAG", "标记消息已读失败：" + t)
                        onMarkFinished.invoke()
                    }
                })
        }
    }

    /**
     * This sends the same request as the overload above but has no completion callback. The
     * returned MessageInfo is still broadcast on EventBus.
     */
    fun markMessageHasRead(messageType: MessageType) {
        LogUtils.i("PUSH_TAG", "请求消除未读：" + messageType.value)
        if (!MESSAGE_READ_FUNC_DEBUG) {
            val params = HashMap<String, Any>()
            params["type"] = messageType.value


            NetworkManager.request.notificationReport(params)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<MessageInfo> {
                    override fun onError(t: Throwable) {
                        LogUtils.e("PUSH_TAG", "标记消息已读失败：" + t)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(data: MessageInfo) {
                        EventBus.getDefault().post(data)
                    }

                    override fun onComplete() {
                    }
                })
        }
    }
}
