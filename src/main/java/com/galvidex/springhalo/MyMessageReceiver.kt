/*
 * Uploads the push device id to the server once one has been stored, and opens the screen that a
 * tapped push notification points to. uploadAppPushDeviceId reads the top-level appPushDeviceId,
 * so something must set it first; when it is empty the call only logs an error. openPushTarget
 * writes the push fields to Prefs before it starts an activity, so the target screen can read them
 * on launch.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.data.NotificationData
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

const val MAIN_PAGE = "main_page"
const val PUSH_WEB_TITLE = "push_title"
const val PUSH_WEB_URL = "push_web_url"
const val PUSH_ID = "push_id"
const val PUSH_ITEM_ID = "itemId"
const val PUSH_TARGET_ID = "targetId"
/**
 * Starts empty and is shared across the module; uploadAppPushDeviceId sends nothing until this
 * holds a non-empty id.
 */
var appPushDeviceId = ""

fun uploadAppPushDeviceId() {
    if (!StringUtils.isEmpty(appPushDeviceId)) {
        // The server result only goes to the log, so a failed upload is not retried here.
        NetworkManager.request.postDeviceId(appPushDeviceId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    //注册App推送:Success
                    LogUtils.i("PUSH_TAG", "postDeviceId Success:$t")
                }

                override fun onError(e: Throwable) {
                    LogUtils.e("PUSH_TAG", "postDeviceId failed:$e")
                }

                override fun onComplete() {

                }
            })
    } else {
        //AppPushDeviceId 为空，推送注册失败
        LogUtils.e("AppPushDeviceId 为空，推送注册失败")
    }
}

/**
 * Opens what a tapped push names: by targetType the video, post, routine or profile targetId, or the web page url
 * titled [title] (those screens read them from PUSH_ID, PUSH_WEB_TITLE and PUSH_WEB_URL), else the messages tab.
 */
fun openPushTarget(context: Context, title: String?, data: NotificationData) {
    // All three values are written before the switch, even for target types whose screen does not
    // read them.
    Prefs.putString(PUSH_ID, data.targetId)
    Prefs.putString(PUSH_WEB_TITLE, title ?: "")
    Prefs.putString(PUSH_WEB_URL, data.url)
    // An unknown or missing targetType finds no ItemType, so firstOrNull gives null and the else
    // branch is taken.
    val screen = when (ItemType.values().firstOrNull { it.value == data.targetType }) {
        ItemType.VIDEO -> VideoPlayerActivity::class.java
        ItemType.RICH_TEXT -> RichTextActivity::class.java
        ItemType.ROUTINE -> RoutineDetailActivity::class.java
        ItemType.USER_PROFILE -> UserProfileActivity::class.java
        ItemType.ACTIVITY, ItemType.ADVERTISE -> WebViewActivity::class.java
        else -> MainPageActivity::class.java.also { Prefs.putString(MAIN_PAGE, "2") }
    }
    // NEW_TASK lets this start from a Context that is not an Activity, such as a receiver or the
    // application context.
    context.startActivity(Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
