/*
 * Fetches the details of one routine by id and passes the result or the error straight to the
 * RoutineDetailView given in the constructor. It does not go through the base class's
 * attached-view check, so the view is called whenever a response arrives.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.RoutineDetailInfo
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.RoutineDetailView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @说明: 习惯详情 - presenter
 *
 */

class RoutineDetailPresenter constructor(private val routineDetailView: RoutineDetailView) :
    MvpBasePresenter<RoutineDetailView>() {

    fun getRoutineDetailInfo(routineId: String) {
        NetworkManager.request.getRoutineDetail(routineId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<RoutineDetailInfo> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                // The emitted RoutineDetailInfo is handed to updateRoutineInfo as it is; the
                // presenter keeps no copy of it.
                override fun onNext(t: RoutineDetailInfo) {
                    routineDetailView.updateRoutineInfo(t)
                }

                override fun onError(e: Throwable) {
                    routineDetailView.showError(e)
                }
            })
    }

    fun loadMoreMessage() {

    }
}
