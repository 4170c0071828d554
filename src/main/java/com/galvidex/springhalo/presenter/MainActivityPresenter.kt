/*
 * Saves the user's chosen stage on the server. On success it marks the cached user as no longer
 * new, saves that user, tells the MainView, and posts a RefreshEvent so that listeners can reload.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.mvp.BaseView
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.MainView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Typed on BaseView for Mosby, but saveStageSuccess is called on the non-null MainView passed to
 * the constructor.
 */
class MainActivityPresenter(mView: MainView) : MvpBasePresenter<BaseView>() {

    private val view = mView

    /*
     * 保存阶段
     */
    fun saveStage(stage: Int) {
        NetworkManager.request.saveStage(stage)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Any) {
                        // newUser is cleared only after the server accepts the stage; a failed
                        // request leaves the flag and the view unchanged.
                        val user = UserManager.user
                        user.newUser = false
                        UserManager.saveUser(user)
                        view.saveStageSuccess()
                        EventBus.getDefault().post(RefreshEvent())
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }
}
