/*
 * Handles taps on the custom switch view: it opens PhoneLoginActivity with OnePressLoginUtil's
 * context, ignoring the passed one, then closes the auth page.
 */
package com.galvidex.springhalo.utils

import android.content.Context
import com.galvidex.springhalo.PhoneLoginActivity
import com.mobile.auth.gatewayauth.CustomInterface

/**
 * 切换到其他方式，回调监听
 */
object SwitchAccountClickListener : CustomInterface {
    override fun onClick(context: Context?) {
        // 切换到手机号登录页
        PhoneLoginActivity.showActivity(OnePressLoginUtil.context)

        // 关闭授权页
        OnePressLoginUtil.mAlicomAuthHelper.quitLoginPage()
    }
}
