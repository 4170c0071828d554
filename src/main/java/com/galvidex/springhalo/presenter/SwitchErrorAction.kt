/*
 * Defers showing a notification-switch error until a SignInStatusView is attached and this action
 * runs.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.view.SignInStatusView

class SwitchErrorAction(private val e: Throwable) : MvpBasePresenter.ViewAction<SignInStatusView> {
    override fun run(view: SignInStatusView) {
        view.showError(e)
    }
}
