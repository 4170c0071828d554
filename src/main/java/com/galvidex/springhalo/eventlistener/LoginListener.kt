/*
 * Click handler that sends each accepted click to onLogin when local user data exists, and to
 * onGuest otherwise.
 */
package com.galvidex.springhalo.eventlistener

import android.view.View
import com.aliyun.video.common.utils.FastClickUtil
import com.galvidex.springhalo.data.UserManager

/**
 * 点击按钮，进行登录检测
 */
abstract class LoginListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Clicks that FastClickUtil reports as too fast reach neither callback.
        if (FastClickUtil.isFastClick()) return
        if (UserManager.hasLocalUserData()) {
            onLogin(v)
        } else {
            onGuest(v)
        }
    }

    /**
     * 如果没有登录，你要做什么
     *
     * @param v
     */
    abstract fun onGuest(v:View?)

    /**
     * 如果已经登录，你要做什么
     *
     * @param v
     */
    abstract fun onLogin(v:View?)
}
