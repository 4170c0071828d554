// Stand-ins for the Aliyun one-click login listeners (a sign-in service, not served).
@file:JvmName("Listeners")
package com.mobile.auth.gatewayauth

import android.content.Context
import com.alibaba.fastjson.JSONObject

/** Results arrive as JSON text: {"code": "...", "msg": "...", "token": "..."}. */
interface TokenResultListener {
    fun onTokenSuccess(s: String?)
    fun onTokenFailed(s: String?)
}

/** Clicks on the login page's own controls, by code (700000 back, 700001 switch, 700002 login, 700003 checkbox). */
interface AuthUIControlClickListener {
    fun onClick(s: String?, context: Context?, jsonObject: JSONObject?)
}

/** Clicks on a view the app added to the login page. */
interface CustomInterface {
    fun onClick(context: Context?)
}
