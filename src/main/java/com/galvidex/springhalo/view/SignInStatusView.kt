/*
 * Sign-in callbacks: the current status, the result of signing in, and the new notification
 * setting after a change; QuestBoardView inherits them.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.SignInStatus
import com.galvidex.springhalo.data.UserSignInResult
import com.galvidex.springhalo.mvp.BaseView

interface SignInStatusView : BaseView {
    fun onSyncSignInStatus(status: SignInStatus)
    fun onSignInSuccess(result: UserSignInResult)
    fun onChangeSignInNotificationSuccess(isEnable: Boolean)
}
