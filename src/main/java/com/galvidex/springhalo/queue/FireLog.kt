/*
 * Builds analytics log entries, adds user, device and location fields to them, and routes them to
 * upload. It also forwards page and session events to MobclickAgent. recordEvent and logData both
 * lead into enrichAndSend, which sends impressions through FileQueue and the background
 * FileHandler for batched posting and posts every other action at once. A successful immediate
 * post sends the writer a flush message, so queued impressions also go out whenever another action
 * succeeds. The writer thread and its handler are created when the object is first used.
 */
package com.galvidex.springhalo.queue

import android.content.Context
import android.os.Build
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.galvidex.springhalo.LoggedIn
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.data.LogDataMap
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.fragment.BaseFragment
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock

object FireLog {
    /**
     * Runs at the lowest priority and is started on creation. Its looper must exist before
     * writeHandler is built below, and the declaration order ensures this.
     */
    var writeThread: HandlerThread = HandlerThread(
        "data-logging-thread",
        Process.THREAD_PRIORITY_LOWEST
    )
        .apply {
            start()
        }

    var writeHandler: FileHandler = FileHandler(writeThread.looper)

    /**
     * Null arguments are left out of content, while an empty string is still sent; itemId and
     * itemType default to "0".
     */
    fun recordEvent(
        itemId: String? = DEFAULT_ITEM_ID_0,
        itemType: String? = DEFAULT_ITEM_ID_0,
        channel: String? = "",
        tracker: String? = "",
        controlId: String? = "",
        controlType: String? = "",
        targetId: String? = "",
        targetType: String? = "",
        pushStatus: String? = null,
        action: LogAction,
    ) {
        val content = HashMap<String, Any>()
        val map = HashMap<String,String>()
        if (channel != null){
            map.put("channel",channel)
        }
        if (itemId != null){
            map.put("itemId",itemId)
        }
        if (itemType != null){
            map.put("itemType",itemType)
        }
        if (controlId != null){
            map.put("controlId",controlId)
        }
        if (controlType != null){
            map.put("controlType",controlType)
        }
        if (targetId != null){
            map.put("targetId",targetId)
        }
        if (targetType != null){
            map.put("targetType",targetType)
        }
        if (pushStatus != null){
            map.put("pushStatus",pushStatus)
        }
        if (tracker != null){
            map.put("tracker",tracker)
        }
        // Nests the fields under "content", where enrichAndSend later adds device and login
        // fields.
        content.put("content",map)
        enrichAndSend(
            action.value,
            content
        )
    }

    /**
     * Reports a page start or end for the fragment; for example, recordSession(true) with no name
     * reports onPageStart with the fragment's simple class name.
     */
    fun BaseFragment.recordSession(
        isShow: Boolean,
        sessionName: String = ""
    ) {
        var sName = sessionName
        if (StringUtils.isEmpty(sName)) {
            sName = this.javaClass.simpleName
        }
        if (isShow) {
            onPageStart(sName)
        } else {
            onPageEnd(sName)
        }
    }


    /**
     * Fills the shared top-level fields in place, so the caller's map is changed. If "content"
     * holds something other than a HashMap, the cast throws. Any exception is caught, and only its
     * message is logged at debug level.
     */
    private fun enrichAndSend(
        action: String,
        data: HashMap<String, Any>,
    ) {
        try {
            data["platform"] = "2"
            data["action"] = action
            data["source"] = "1"
            //时间戳
            data["timestamp"] = (TimeUtils.getNowMills() / 1000).toString()
            data["logVersion"] = "1.1"
            //APP版本号
            data["appVersion"] = "1.3.1"
            data["userId"] = UserManager.user.id
            if (data.containsKey("content").not()) {
                data["content"] = HashMap<String, String>()
            }
            val value = data["content"] as HashMap<String, String>
            value["cityCode"] = LoggedIn.cityCode

            value["deviceId"] = LoggedIn.getDeviceId()
            value["loginType"] = if (UserManager.user.newUser) "1" else "2"
            // Guests get -1, and others get 1 without a phone or 2 with one; the check below
            // overrides all of these with 3 when no local user data exists.
            if (UserManager.user.isGuest) {
                value["loginMethod"] = "-1"
            } else {
                value["loginMethod"] = if (UserManager.user.phone.isEmpty()) {
                    "1"
                } else {
                    "2"
                }
            }
            if (UserManager.hasNoLocalUserData()) {
                value["loginMethod"] = "3"
            }

            value["deviceIdType"] = "push"
            value["equipment"] = Build.MODEL
            value["longitude"] = LoggedIn.lon_login.toString()
            value["latitude"] = LoggedIn.lat_login.toString()
            // A fresh UUID is made for each entry, so loginId differs on every log.
            value["loginId"] = UUID.randomUUID().toString()
            value["mediumId"] = "0-0-0-0-0"
            val logDataMap = LogDataMap(action, data)
            val fileTask = FileTask()
            fileTask.data = logDataMap
            // Impressions are queued and a message with arg1 1 is sent, so they are posted only
            // once 10 build up or a later flush message arrives.
            if (action == LogAction.IMP.value) {
                FileQueue.queue.offer(fileTask)
                notifyWriter(1)
            } else {
                // Any other action is posted on its own as a one-item list; errors are ignored and
                // the entry is not retried.
                NetworkManager.request
                    .postLogArray(mutableListOf(data))
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(object : io.reactivex.Observer<Any> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: Any) {
                            //请求成功后通知写入线程
                            notifyWriter(2)
                        }

                        override fun onError(e: Throwable) {
                        }

                    })
            }
        } catch (e: Exception) {
            e.message?.let {
                LogUtils.d(it)
            }
        }
    }

    /**
     * Sends a custom event id to MobclickAgent only, outside the log pipeline.
     */
    fun recordTestEvent(
        eventId: String,
    ) {
        MobclickAgent.onEvent(Muying.instance.applicationContext, eventId)
    }


    /**
     * Works like recordEvent, but the caller supplies the whole map.
     */
    fun logData(action: LogAction, data: HashMap<String, Any>) {
        enrichAndSend(
            action.value,
            data
        )
    }

    fun onResume(context: Context) {
        MobclickAgent.onResume(context)
    }

    fun onPause(context: Context) {
        MobclickAgent.onPause(context)
    }

    fun onPageStart(valueName: String = "") {
        MobclickAgent.onPageStart(valueName)
    }

    fun onPageEnd(valueName: String = "") {
        MobclickAgent.onPageEnd(valueName)
    }



    /**
     * Posts a message whose arg1 selects the writer's mode: 1 after queueing and 2 to flush. The
     * lock is new on each call, so it never blocks another caller.
     */
    internal fun notifyWriter(
        msg: Int
    ) {
        val lock = ReentrantLock()
        lock.lock()
        var message = Message()
        message.arg1 = msg
        writeHandler.sendMessage(message)
        lock.unlock()
    }

}
