// Stand-in for the Aliyun one-click login (a sign-in service, not served). No login page is drawn and
// nothing goes over the network: getLoginToken "opens" the page (code 600001) and then, as if the login
// button were pressed, hands the registered TokenResultListener the token "phone:<phoneNumber>" (code
// 600000), both posted to the main looper; quitLoginPage before then stops the token. A run sets
// phoneNumber, clicks an added view with performRegisteredViewClick(tag) (or the view's own performClick),
// and sends a page control code to the UI click listener with performUiControlClick.
package com.mobile.auth.gatewayauth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.alibaba.fastjson.JSONObject as FastJsonObject
import org.json.JSONObject

class PhoneNumberAuthHelper private constructor(context: Context) {
    private val context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var tokenListener: TokenResultListener? = null
    private var uiClickListener: AuthUIControlClickListener? = null
    private val registeredViews = LinkedHashMap<String, AuthRegisterViewConfig>()
    private var sdkInfo = ""

    var loggerEnabled = true
        private set
    var authUIConfig: AuthUIConfig? = null
        private set
    var loginPageShown = false
        private set

    fun setLoggerEnable(enable: Boolean) {
        loggerEnabled = enable
    }

    fun setAuthSDKInfo(info: String) {
        sdkInfo = info
    }

    /** The environment counts as usable once the SDK key is set (the stand-in needs no SIM or network). */
    fun checkEnvAvailable() = sdkInfo.isNotEmpty()

    fun setUIClickListener(listener: AuthUIControlClickListener) {
        uiClickListener = listener
    }

    fun setAuthUIConfig(config: AuthUIConfig) {
        authUIConfig = config
    }

    fun addAuthRegistViewConfig(tag: String, config: AuthRegisterViewConfig) {
        registeredViews[tag] = config
        config.view?.setOnClickListener { v -> config.customInterface?.onClick(v.context) }
    }

    fun removeAuthRegisterViewConfig() {
        registeredViews.clear()
    }

    /** Views added from XML: the app adds none, so there is nothing to remove. */
    fun removeAuthRegisterXmlConfig() = Unit

    fun getLoginToken(context: Context, timeoutMs: Int) {
        loginPageShown = true
        handler.post { if (loginPageShown) tokenListener?.onTokenSuccess(result("600001", "唤起授权页成功", null)) }
        handler.post { if (loginPageShown) tokenListener?.onTokenSuccess(result("600000", "获取token成功", "phone:$phoneNumber")) }
    }

    fun hideLoginLoading() = Unit

    fun quitLoginPage() {
        loginPageShown = false
    }

    fun getRegisteredView(tag: String): View? = registeredViews[tag]?.view

    fun performRegisteredViewClick(tag: String) {
        registeredViews[tag]?.customInterface?.onClick(context)
    }

    fun performUiControlClick(code: String, json: FastJsonObject? = null) {
        uiClickListener?.onClick(code, context, json)
    }

    private fun result(code: String, msg: String, token: String?) =
        JSONObject().put("code", code).put("msg", msg).apply { if (token != null) put("token", token) }.toString()

    companion object {
        /** The number of the SIM the stand-in "reads"; the token is "phone:<phoneNumber>". */
        @JvmStatic
        var phoneNumber = "13800000000"

        private var instance: PhoneNumberAuthHelper? = null

        @JvmStatic
        fun getInstance(context: Context, listener: TokenResultListener?): PhoneNumberAuthHelper {
            val helper = instance ?: PhoneNumberAuthHelper(context).also { instance = it }
            helper.tokenListener = listener
            return helper
        }
    }
}
