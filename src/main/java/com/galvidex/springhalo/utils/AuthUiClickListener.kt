/*
 * Routes auth-page clicks by their string code: one code opens PhoneLoginActivity, one closes the
 * page, one checks the shared privacy flag, and one updates that flag. It shares
 * userAgreedPrivacyPolicy and mAlicomAuthHelper with OnePressLoginUtil, whose init registers this
 * object.
 */
package com.galvidex.springhalo.utils

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.PhoneLoginActivity
import com.galvidex.springhalo.R
import com.mobile.auth.gatewayauth.AuthUIControlClickListener

object AuthUiClickListener : AuthUIControlClickListener {
    override fun onClick(s: String?, context: Context?, jsonObject: JSONObject?) {
        s?.run {
            when (this) {
                "700001" -> {
                    PhoneLoginActivity.showActivity(context!!)
                    LogUtils.i("ONE_PRESS_TAG", "切换到其他登录方式：$s")
                }
                "700000" -> {
                    OnePressLoginUtil.mAlicomAuthHelper.quitLoginPage() // 点击返回取消一键登录
                    LogUtils.i("ONE_PRESS_TAG", "用户取消登录：$s")
                }
                "700002" -> {
                    // Reads the flag last written by the 700003 branch; it stays true until such
                    // an event arrives.
                    if (OnePressLoginUtil.userAgreedPrivacyPolicy) {
                        // 执行正常认证流程
                        LogUtils.i("执行正常登录流程")
                    } else {
                        ToastUtils.showShort(StringUtils.getString(R.string.one_press_login_privacy_check_alert))
                    }
                }
                "700003" -> {
                    // A missing isChecked key reads as false, so an event without it counts as an
                    // unchecked box.
                    OnePressLoginUtil.userAgreedPrivacyPolicy = jsonObject!!.getOrDefault("isChecked", false) as Boolean
                    LogUtils.i("ONE_PRESS_TAG", "userAgreedPrivacyPolicy:" + OnePressLoginUtil.userAgreedPrivacyPolicy)
                }
            }
        }
        // Logs every event, including a null code, which skips the when entirely.
        LogUtils.i("ONE_PRESS_TAG", "result:$s---$jsonObject")
    }
}
