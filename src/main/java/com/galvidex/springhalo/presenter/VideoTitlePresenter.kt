/*
 * Fetches a single activity by id and passes its event to the view, or passes the error instead.
 * At most one request is held in `disposable`. A new fetch cancels the previous one as it
 * subscribes, and detaching the view cancels the current one, so a late response cannot reach a
 * detached view.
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

class VideoTitlePresenter(val mView : ActivityView) : MvpBasePresenter<BaseView>(){

    /**
     * The subscription of the latest fetch, or null when nothing is pending or after detach.
     */
    private var disposable: Disposable? = null

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        disposable?.dispose()
        disposable = null
    }

    fun fetchActivity(id: String){
        NetworkManager.getRequest()
            .getSingleAct(id)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<ActivityData> {
                // Disposing the earlier subscription first means that only the newest fetch can
                // deliver its result.
                override fun onSubscribe(d: Disposable) {
                    disposable?.dispose()
                    disposable = d
                }

                override fun onError(e: Throwable) {
                    mView.showError(e)
                }

                override fun onComplete() {
                }

                override fun onNext(response: ActivityData) {
                    mView.updateActivity(response.activityEvent)
                }
            })

    }
}
