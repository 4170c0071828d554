/*
 * Runs three sign-in requests against the server: performing a sign-in, fetching sign-in status,
 * and turning the sign-in notification on or off. Every observer uses the same routing. If
 * `signInView` was set, the result goes straight to it. Otherwise it is wrapped in a ViewAction
 * and handed to ifViewAttached, so it reaches the view attached through MvpBasePresenter. A
 * successful sign-in also posts UserScoreChangeEvent on the default EventBus. The notification
 * call disables the optional switch button while the request runs and re-enables it on a result or
 * an error. Each request is sent through the result and scheduler transformers, and its Disposable
 * is not retained.
 */
package com.galvidex.springhalo.presenter

import com.blankj.utilcode.util.LogUtils
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.customview.AppSwitchButton
import com.galvidex.springhalo.data.SignInStatus
import com.galvidex.springhalo.data.UserSignInResult
import com.galvidex.springhalo.eventlistener.UserScoreChangeEvent
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.SignInStatusView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class SignInStatusPresenter(view: SignInStatusView? = null)
    : MvpBasePresenter<SignInStatusView>() {

    /**
     * Public and mutable. While non-null it takes precedence over any attached view, and setting
     * it to null switches callbacks to the ifViewAttached path.
     */
    var signInView: SignInStatusView? = view

    private val logTag = "SignInStatusPresenter"

    fun doUserSignInAction() {

        val observer = object : Observer<UserSignInResult> {
            override fun onNext(t: UserSignInResult) {
                LogUtils.e(logTag, t)
                if (signInView == null) ifViewAttached(SignInSuccessAction(t))
                else signInView!!.onSignInSuccess(t)
                // Posted after either delivery path, even when no view receives the result.
                EventBus.getDefault().post(UserScoreChangeEvent())
            }
            override fun onError(e: Throwable) {
                LogUtils.e(e)
                if (signInView == null) ifViewAttached(SignInErrorAction(e))
                else signInView!!.showError(e)
            }
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {}
        }
        NetworkManager.getRequest()
                .userSignIn()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(observer)
    }

    fun getSignInStatusInfoFromServer() {

        val observer = object : Observer<SignInStatus> {
            override fun onNext(t: SignInStatus) {
                LogUtils.e(logTag, t)
                if (signInView == null) ifViewAttached(SyncStatusAction(t))
                else signInView!!.onSyncSignInStatus(t)
            }
            override fun onError(e: Throwable) {
                LogUtils.e(e)
                if (signInView == null) ifViewAttached(StatusErrorAction(e))
                else signInView!!.showError(e)
            }
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {}
        }
        NetworkManager.getRequest()
                .getSignInStatus()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(observer)
    }

    /**
     * The button is optional; with null, only the view callbacks happen.
     */
    fun modifySignInNotificationSwitch(enabled: Boolean, button: AppSwitchButton? = null) {
        val observer = object : Observer<Any> {
            override fun onNext(t: Any) {
                button?.isEnabled = true
                LogUtils.e(logTag, t)
                if (signInView == null) {
                    // The anonymous action captures `enabled`, so the view learns which state the
                    // server accepted.
                    ifViewAttached(object : MvpBasePresenter.ViewAction<SignInStatusView> {
                        override fun run(view: SignInStatusView) {
                            view.onChangeSignInNotificationSuccess(enabled)
                        }
                    })
                } else {
                    signInView!!.onChangeSignInNotificationSuccess(enabled)
                }
            }
            override fun onError(e: Throwable) {
                button?.isEnabled = true
                LogUtils.e(e)
                if (signInView == null) ifViewAttached(SwitchErrorAction(e))
                else signInView!!.showError(e)
            }
            override fun onComplete() {}
            // Disables the switch as soon as the request starts, so repeated taps cannot send
            // overlapping updates.
            override fun onSubscribe(d: Disposable) { button?.isEnabled = false }
        }
        // The server call takes an integer flag: true sends 1, false sends 0.
        val active = if (enabled) 1 else 0
        NetworkManager.getRequest()
                .uploadSignInAlertEnable(active)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(observer)
    }
}
