/*
 * Defers delivering fetched sign-in status until a SignInStatusView is attached and this action
 * runs with it.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.SignInStatus
import com.galvidex.springhalo.view.SignInStatusView

class SyncStatusAction(private val status: SignInStatus) : MvpBasePresenter.ViewAction<SignInStatusView> {
    override fun run(view: SignInStatusView) {
        view.onSyncSignInStatus(status)
    }
}
