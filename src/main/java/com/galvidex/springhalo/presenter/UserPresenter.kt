/*
 * Loads a user's profile by id and passes it to a view. That view is the UserView given to the
 * constructor or, when that is null, the view attached through the Mosby presenter. When the
 * loaded profile has the same shareId as the locally stored user, it takes over the local keys and
 * tokens and replaces the stored user.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.LoginUser
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.UserView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @Description: 用户信息
 */
class UserPresenter(val mView: UserView? = null): MvpBasePresenter<UserView>() {

    fun getUser(id: String = "") {
        val stream = NetworkManager.request.getUserInfo(id)

        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<LoginUser> {
                    override fun onError(e: Throwable) {
                        // A view passed to the constructor takes priority; without one, the error
                        // goes to the attached view, or nowhere if none is attached.
                        if (mView == null) {
                            ifViewAttached { view -> view.loadUserError() }
                        } else {
                            mView.loadUserError()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: LoginUser) {
                        // Only the current user's profile is merged and saved; any other user's
                        // profile is shown without touching local storage.
                        if (t.user.shareId == UserManager.getUser().shareId) { //当前用户
                            // apply changes t.user itself, so the showUser call below also
                            // receives the user carrying the local keys and tokens.
                            t.user.apply {
                                //沿用本地用户的密钥与令牌
                                val user = UserManager.getUser()
                                appkey = user.appkey
                                appsecret = user.appsecret
                                refresh_token = user.refresh_token
                                access_token = user.access_token
                                isAppUser = user.isAppUser
                            }.also {
                                // Saving the merged object keeps the stored credentials while
                                // taking the other profile fields from the server.
                                UserManager.saveUser(it)
                            }
                        }
                        // Same view choice as in onError: the constructor view first, otherwise
                        // the attached one.
                        if (mView == null) {
                            ifViewAttached { view -> view.showUser(t.user) }
                        } else {
                            mView.showUser(t.user)
                        }
                    }

                    override fun onComplete() {

                    }
                })
    }
}
