/*
 * Submits the profile completion form and, once the server accepts it, copies the new nick name,
 * role and stages into the locally saved user before telling the view. The view is reached only
 * through ifViewAttached, so results that arrive after the view has detached are dropped.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.UserInfoEditView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @Description: 用户信息完善
 */
class UserInfoEditPresenter : MvpBasePresenter<UserInfoEditView>() {

    /**
     * 信息完善提交
     */
    fun submitUserInfo(info: UserCompletionInfo) {
        val stream = NetworkManager.request.sendUserInfoCompletionData(info)
        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {
                        // Nothing local changes on failure; the view, if attached, only receives
                        // the error.
                        ifViewAttached { view -> view.showError(e) }
                    }

                    override fun onNext(t: Any) {
                        UserManager.getUser().apply {
                            nickName = info.nickName
                            // The user's role is stored as a string, so the value from info is
                            // converted with toString.
                            role = info.role.toString()
                            stages = info.stages
                        }.also {
                            // The user is saved before the view is notified, so anything that
                            // reads UserManager after onUserInfoSubmitSuccess gets the new values.
                            UserManager.saveUser(it)
                        }
                        ifViewAttached { view -> view.onUserInfoSubmitSuccess() }
                    }

                    override fun onComplete() {

                    }
                })
    }
}
