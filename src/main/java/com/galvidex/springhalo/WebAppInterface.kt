/*
 * Exposes native functions to H5 pages in a WebView; each method marked @JavascriptInterface can
 * be called from page script. Most calls turn a page request into a native screen, dialog or
 * EventBus event. callNative is the central dispatcher: it decodes a JSON param according to the
 * action name, and showShareBoard reuses it by serializing its own arguments into that JSON form.
 * Session values are read fresh from UserManager on every call. titleBar, intent and
 * slidrInterface are optional, and the calls that use them do nothing when they are null.
 */
package com.galvidex.springhalo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.aliyun.apsara.alivclittlevideo.constants.LittleVideoParamConfig
import com.aliyun.demo.recorder.activity.AlivcSvideoRecordActivity
import com.aliyun.demo.recorder.bean.AlivcRecordInputParam
import com.aliyun.svideo.editor.MediaActivity
import com.aliyun.svideo.editor.bean.AlivcEditInputParam
import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.data.JsBridgeObject
import com.galvidex.springhalo.data.JsShareObject
import com.galvidex.springhalo.data.Status
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.UserInfoChangeEvent
import com.galvidex.springhalo.fragment.share.ShareWebDialog
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.Sec
import com.galvidex.springhalo.utils.ENABLE_PAGE_SLIDE_BACK
import com.galvidex.springhalo.utils.NAVI_TO_RANKING_PAGE
import com.galvidex.springhalo.utils.NAVI_TO_ROUTINE_DETAIL
import com.galvidex.springhalo.utils.NAVI_TO_USER_ROUTINE
import com.galvidex.springhalo.utils.NEW_WEB_PAGE
import com.galvidex.springhalo.utils.SHOW_SHARE
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.utils.WEB_TITLE_UPDATE
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.r0adkll.slidr.model.SlidrInterface
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.UUID

/**
 * One instance is bound per WebView. WebViewActivity passes its own launch intent so that the
 * close calls can read its change_user_info extra.
 */
class WebAppInterface(val mContext: Context, val titleBar: AppTitleBar? = null, val intent: Intent? = null
                      , val slidrInterface: com.r0adkll.slidr.model.SlidrInterface? = null) {
    @JavascriptInterface
    fun showShareBoard(shareUrl: String,
                           coverUrl: String,
                           shareTitle: String,
                           miniProgramPath: String,
                           itemType: String,
                           itemId: String,
                           channel: String,
                           shareContent: String = "") {
        // Goes through callNative with SHOW_SHARE, so sharing uses the same path as a page that
        // calls callNative with share JSON directly. shareContent is empty unless given.
        callNative(SHOW_SHARE, Gson().toJson(JsShareObject(shareUrl, coverUrl, shareTitle, miniProgramPath, itemType, itemId, channel, shareContent)))
    }

    // 为 H5 请求生成签名，返回包含 nonce 与 signature 的 JSON
    @JavascriptInterface
    @Throws(UnsupportedEncodingException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun getSignature(method: String, contentType: String, timestamp: String, url: String, body: String): String {
        // PUT gets an empty string, the same result as having no local user, so the page receives
        // neither nonce nor signature for it.
        if (method == "PUT") {
            return ""
        }
        val sdkVersion = "2"
        // A new random UUID on each call, returned as nonce, so two identical requests still get
        // different signatures.
        val nonce = UUID.randomUUID()
        return if (UserManager.hasLocalUserData()) {
            LogUtils.i("preSignUrl:$url")
            // The string to sign is seven newline-separated parts in fixed order: method, content
            // type, the literal "2", nonce, timestamp, canonical path, and the body as Base64
            // without line wraps. An empty body leaves the last part empty. Any change to the
            // order or separators changes every signature.
            val signByUrl = method
                    .plus('\n')
                    .plus(contentType)
                    .plus('\n')
                    .plus(sdkVersion)
                    .plus('\n')
                    .plus(nonce)
                    .plus('\n')
                    .plus(timestamp)
                    .plus('\n')
                    .plus(buildCanonicalPath(url))
                    .plus("\n")
                    .plus(Base64.encodeToString(body.toByteArray(Charset.defaultCharset()), Base64.NO_WRAP).trim())

            // Keyed with the current user's appsecret. The returned string is turned into
            // default-charset bytes and Base64-encoded again below.
            val sign = Sec.hmacSha1(signByUrl, UserManager.user.appsecret)

            val signature = Base64.encodeToString(sign.toByteArray(Charset.defaultCharset()), Base64.NO_WRAP)

            // The page receives a JSON object with exactly two keys, nonce and signature.
            val result = HashMap<String, String>()
            result["nonce"] = nonce.toString()
            result["signature"] = signature
            LogUtils.i("stringToSign:$signByUrl")
            LogUtils.i("postSign result:$result")
            Gson().toJson(result)
        } else {
            ""
        }
    }

    // 取 URL 的路径，按 key 排序拼接 query 参数，作为签名用的规范路径
    private fun buildCanonicalPath(path: String): String {
        // A fixed host is prefixed only so Uri can split path from query; the host never appears
        // in the result.
        val uri = Uri
                .parse("https://h5.host.example/$path")
        var canonicalPath = uri.encodedPath
        // The keys are sorted so that the order of query parameters in the page's URL does not
        // affect the signature. queryParameterNames is a set, so a repeated key appears once and
        // getQueryParameter gives its first value, decoded.
        val keyList = uri.queryParameterNames.toMutableList()
        keyList.sort()
        if (keyList.size != 0) {
            canonicalPath += "?"
        }
        for (key in keyList) {
            canonicalPath += key + "=" + uri.getQueryParameter(key) + "&"
        }
        //删除最后多余的一个&符号
        if (canonicalPath!!.endsWith("&")) {
            canonicalPath = canonicalPath.removeSuffix("&")
        }
        // Example: "api/list?size=10&page=2" gives encodedPath "/api/list", then
        // "/api/list?page=2&size=10&". Dropping the trailing & and the leading slash yields
        // "api/list?page=2&size=10". Without a query the result is just "api/list".
        return canonicalPath.removePrefix("/")
    }

    @JavascriptInterface
    fun getDeviceId(): String {
        return LoggedIn.getDeviceId()
    }

    @JavascriptInterface
    fun getPermission() {
        // The page may call this from its bridge thread; requestStoragePermission moves the work
        // to the UI thread.
        requestStoragePermission()
    }

    @JavascriptInterface
    fun callNative(action: String, param: String?) {
        LogUtils.i("action:$action, param:$param")
        // For SHOW_SHARE the param is decoded as JsShareObject inside its branch, so the generic
        // JsBridgeObject parse is skipped for it. bridgeObject is also null when param is null,
        // and every branch that needs it then does nothing.
        val bridgeObject = if (action != SHOW_SHARE && param != null)
            GsonUtils.fromJson(param, JsBridgeObject::class.java)
        else null

        // An action name that matches no branch is ignored apart from the log line above.
        when (action) {
            WEB_TITLE_UPDATE -> { //标题修改
                if (bridgeObject != null && !StringUtils.isEmpty(bridgeObject.title)) {
                    // The page calls on the WebView's JavaBridge thread; the title view changes on the UI thread.
                    titleBar?.post { titleBar.titleTv.text = bridgeObject.title }
                }
            }
            NEW_WEB_PAGE -> { //打开新的网页
                if (bridgeObject != null && !StringUtils.isEmpty(bridgeObject.url)) {
                    // fullScreen and hideActionBar come from the page as numbers; only 1 turns an
                    // option on.
                    WebViewActivity.showActivity(
                            mContext,
                            bridgeObject.url!!,
                            fullScreen = bridgeObject.fullScreen == 1,
                            hideActionBar = bridgeObject.hideActionBar == 1
                    )
                }
            }
            NAVI_TO_ROUTINE_DETAIL -> {
                if (bridgeObject != null && !StringUtils.isEmpty(bridgeObject.id)) {
                    RoutineDetailActivity.showActivity(mContext, bridgeObject.id!!)
                }
            }
            NAVI_TO_USER_ROUTINE -> {
                if (bridgeObject != null && !StringUtils.isEmpty(bridgeObject.id)) {
                    UserRoutineActivity.showActivity(mContext, bridgeObject.id!!)
                }
            }
            NAVI_TO_RANKING_PAGE -> {
                if (bridgeObject != null) {
                    if (!StringUtils.isEmpty(bridgeObject.id) && !StringUtils.isEmpty(bridgeObject.phaseId)) {
                        // The phaseId is passed as the routine_phase_id extra, but
                        // showRoutineGuide builds its URLs from routine_id only. A null param
                        // skips this branch silently; a present object missing either field is
                        // only logged.
                        WebViewActivity.showActivity(
                                mContext,
                                isGuideType = true,
                                routineId = bridgeObject.id!!,
                                phaseId = bridgeObject.phaseId!!
                        )
                    } else {
                        logParamError(action, param ?: "后续参数为空")
                    }
                }
            }
            SHOW_SHARE -> { //分享
                if (param != null) {
                    // The dialog opens only when url is non-empty. mContext must be an
                    // AppCompatActivity, because its supportFragmentManager hosts the dialog.
                    val shareObj = GsonUtils.fromJson(param, JsShareObject::class.java)
                    if (!StringUtils.isEmpty(shareObj.url)) {
                        val shareWebDialog = ShareWebDialog.newInstance(shareObj)
                        shareWebDialog.show(
                                (mContext as AppCompatActivity).supportFragmentManager
                                , "tag_share_web_view_dialog")
                    }
                }
            }
            ENABLE_PAGE_SLIDE_BACK -> { //侧滑返回开关
                if (bridgeObject != null) {
                    // 0 locks swipe-back and every other value unlocks it; with no slidrInterface
                    // neither happens.
                    if (bridgeObject.enableSlideBack == 0) {
                        slidrInterface?.lock()
                    } else {
                        slidrInterface?.unlock()
                    }
                }
            }
        }
    }

    private fun logParamError(action: String, param: String) {
        LogUtils.e("H5传参错误：action:$action param:$param")
    }

    @JavascriptInterface
    fun closeWebView() {
        // Only an AppCompatActivity is closed here, while exitWebView accepts any Activity;
        // otherwise the two are the same.
        if (mContext !is AppCompatActivity) {
            return
        }
        // WebViewActivity sets this extra when started with changeUserInfo = true.
        // UserInfoChangeEvent is posted before finish().
        if (intent?.getBooleanExtra(CHANGE_USER_INFO, false) == true) {
            // 知道返回刷新用户
            EventBus.getDefault().post(UserInfoChangeEvent())
        }
        mContext.finish()
    }

    @JavascriptInterface
    fun exitWebView() {
        if (mContext !is Activity) {
            return
        }
        if (intent?.getBooleanExtra(CHANGE_USER_INFO, false) == true) {
            // 知道返回刷新用户
            EventBus.getDefault().post(UserInfoChangeEvent())
        }
        mContext.finish()
    }

    @JavascriptInterface
    fun getAccessToken(): String {
        val user = UserManager.user;
        // Returns the token of whatever user UserManager holds, including a guest.
        return user.access_token
    }

    @JavascriptInterface
    fun log(data: String) {
        ToastUtils.showShort(data)
    }

    @JavascriptInterface
    fun getStatus(): String {
        val user = UserManager.user;
        // Bundles access and refresh tokens, user id, the role from getRole, appkey, the device's
        // ANDROID_ID and the literal "2" into one JSON object.
        return Gson().toJson(Status(user.access_token,
                user.refresh_token,
                user.id,
                getRole(),
                user.appkey,
                Settings.Secure.getString(Muying.instance.contentResolver, Settings.Secure.ANDROID_ID),
                2.toString()));
    }

    //0：无本地token（还没登陆过）1：有本地token且是游客（未登陆）2：有本地token且不是游客（已登陆）
    @JavascriptInterface
    fun getRole(): String {
        // The local-data check comes first, so isGuest is read only when local user data exists.
        return if (UserManager.hasNoLocalUserData()) "0"
        else if (UserManager.user.isGuest) "1"
        else "2"
    }

    @JavascriptInterface
    fun logout() = ThreadUtils.runOnUiThread {
        UserManager.userLogout(mContext)
    }

    @JavascriptInterface
    fun login() {
        //open login view
        val intent = Intent(mContext, PhoneLoginActivity::class.java)
        mContext.startActivity(intent)
    }

    @JavascriptInterface
    fun overRideBackBtn(isOverRide: Boolean) {
        // WebViewActivity.overRide stores this flag. While it is true, the activity's back press
        // calls the page's onBackPressed function instead of navigating.
        EventBus.getDefault().post(IsOverRide(isOverRide))
    }

    @JavascriptInterface
    fun postDocFromActivty(activityId: String) {
        // Taps that follow one another faster than FastClickUtil allows are dropped.
        if (FastClickUtil.isFastClick()) return
        // Without the permission, the request is started and the call ends. No dialog appears, so
        // the page must call again after the permission is granted.
        if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission()
            return
        }
        // Inflating and showing the dialog needs the UI thread.
        ThreadUtils.runOnUiThread {
        val v = LayoutInflater.from(mContext).inflate(R.layout.post_dialog, null)
        val dialog = AlertDialog.Builder(mContext)
                .setView(v)
                .setCancelable(true)
                .create()
        val post = v.findViewById<TextView>(R.id.publish_article)
        // Each of the three options first dismisses the dialog. If a phone must be bound, it goes
        // to the binding page without saving anything; otherwise it saves activityId through
        // ContentHelper and then opens its screen.
        post.setOnClickListener {
            dialog.dismiss()

            if (Utils.needBindCell()) {
                Utils.gotoBindPhonePage(mContext)
                return@setOnClickListener
            }

            ContentHelper.saveActivityData(activityId)

            val intent = Intent(mContext, TextEditActivity::class.java)
            // The activity id travels under the extra key act_id_weiyi.
            intent.putExtra("act_id_weiyi", activityId)
            mContext.startActivity(intent)
        }

        val takeVideo = v.findViewById<TextView>(R.id.publish_take_video)
        takeVideo.setOnClickListener {
            dialog.dismiss()

            if (Utils.needBindCell()) {
                Utils.gotoBindPhonePage(mContext)
                return@setOnClickListener
            }

            ContentHelper.saveActivityData(activityId)

            // Recording is limited to between 5 seconds (5 × 1000 ms) and 3 minutes (3 × 60 × 1000
            // = 180000 ms).
            val recordParam: AlivcRecordInputParam = AlivcRecordInputParam.Builder()
                    .setResolutionMode(3)
                    .setRatioMode(2)
                    .setMaxDuration(3 * 60 * 1000) //最大录制时长，单位毫秒
                    .setMinDuration(5 * 1000) //最小录制时长
                    .setVideoQuality(LittleVideoParamConfig.Recorder.VIDEO_QUALITY)
                    .setGop(5)
                    .setVideoCodec(LittleVideoParamConfig.Recorder.VIDEO_CODEC)
                    .build()

            AlivcSvideoRecordActivity.startRecord(mContext, recordParam)
        }

        val importVideo = v.findViewById<TextView>(R.id.publish_import_video)
        importVideo.setOnClickListener {
            dialog.dismiss()

            if (Utils.needBindCell()) {
                Utils.gotoBindPhonePage(mContext)
                return@setOnClickListener
            }

            ContentHelper.saveActivityData(activityId)

            val newParam = AlivcEditInputParam.Builder()
                    .setRatio(2)
                    .setScaleMode(LittleVideoParamConfig.Editor.VIDEO_SCALE)
                    .setVideoQuality(LittleVideoParamConfig.Editor.VIDEO_QUALITY)
                    .setFrameRate(25)
                    .setGop(125)
                    .setBitrate(0)
                    .build()
            MediaActivity.startImport(mContext, newParam)
        }

        // Shown only after all three listeners are attached.
        dialog.show()
        }
    }

    //去用户主页
    @JavascriptInterface
    fun gotoUserProfile(id: String) {
        val intent = Intent(mContext, UserProfileActivity::class.java)
        intent.putExtra("user_id", id)
        mContext.startActivity(intent)
    }

    //去文章详情页
    @JavascriptInterface
    fun gotoRichText(id: String) {
        RichTextActivity.openActivity(mContext, id, LogChannel.EXP_SHARE.value)
    }

    //去视频页面
    @JavascriptInterface
    fun gotoVideo(id: String) {
        val intent = Intent(mContext, VideoPlayerActivity::class.java)
        intent.putExtra("id", id)
        mContext.startActivity(intent)
    }

    //参与活动
    @JavascriptInterface
    fun joinActivity(id: String) {
        // The request body carries the current user's id as id and the page's id as activityId.
        val map = HashMap<String, Any>()
        map["id"] = UserManager.user.id
        map["activityId"] = id
        // The response passes through ResponseTransformer.handleResult, then the shared
        // schedulers. Each onNext shows the success toast, and any error shows the failure toast.
        NetworkManager.getRequest().gotoAct(map)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        ToastUtils.showShort("活动参与成功")
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils.showShort("活动参与失败")
                    }
                })
    }

    // Bridge calls come on the WebView's JavaBridge thread; the permission fragment is added on the UI thread.
    private fun requestStoragePermission() = ThreadUtils.runOnUiThread {
        val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // The toast appears only once the permission has been granted.
        mContext.runWithPermissions(*permissions) {
            ToastUtils.showShort("授权成功")
        }
    }
}
