/*
 * Defers delivering a sign-in result until a SignInStatusView is attached and this action runs
 * with it.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.UserSignInResult
import com.galvidex.springhalo.view.SignInStatusView

class SignInSuccessAction(private val result: UserSignInResult) : MvpBasePresenter.ViewAction<SignInStatusView> {
    override fun run(view: SignInStatusView) {
        view.onSignInSuccess(result)
    }
}
