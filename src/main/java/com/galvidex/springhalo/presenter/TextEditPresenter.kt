/*
 * Fetches a single activity by id and pushes its activityEvent into the ActivityView passed to the
 * constructor. The presenter is typed on BaseView but calls the stored ActivityView directly, so
 * attaching a view through the base class does not change where results go. onError, onSubscribe
 * and onComplete do nothing. A failed fetch therefore gives the view no callback, and the request
 * cannot be cancelled.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.ActivityData
import com.galvidex.springhalo.mvp.BaseView
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.ActivityView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class TextEditPresenter(mView: ActivityView) : MvpBasePresenter<BaseView>() {

    private var activityView: ActivityView = mView

    fun fetchActivity(actId: String) {

        NetworkManager.getRequest()
                .getSingleAct(actId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<ActivityData> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: ActivityData) {
                        activityView.updateActivity(t.activityEvent)
                    }

                    // Errors are dropped here, so the view keeps whatever it last showed.
                    override fun onError(e: Throwable) {}

                })

    }

}
