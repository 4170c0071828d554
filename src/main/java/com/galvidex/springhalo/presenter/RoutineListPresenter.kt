/*
 * Loads pages of routine feeds, sorted as newest or hottest, from the network and passes each page
 * to the view. Both methods share the `offset` field. A fresh load starts at 0, and a load-more
 * request reuses the offset that the last non-empty page reported. Each request goes through
 * ResponseTransformer.handleResult and the scheduler transformer, then subscribes an observer that
 * forwards pages, errors and loading state to routineView. A null routine id sends no request, so
 * the view gets no callback.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.RoutineFeeds
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.RoutineListView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class RoutineListPresenter(mView: RoutineListView) : MvpBasePresenter<RoutineListView>() {

    /**
     * Paging cursor shared by the newest and hottest feeds. It is written only from a page that
     * has routines, so an empty page leaves the previous value in place.
     */
    private var offset = 0

    private val routineView: RoutineListView = mView

    fun getRoutineNewestInfo(routineId: String?, loadMore: Boolean = false, limit: Int = 10) {
        // The local value shadows the field. If the last page reported offset 20, a call with
        // loadMore=true requests from 20. A call with loadMore=false requests from 0 but does not
        // reset the field.
        val offset = if (loadMore) this.offset else 0
        val observer = object : Observer<RoutineFeeds> {
            override fun onError(e: Throwable) {
                routineView.showError(e)
            }
            override fun onComplete() {
                routineView.hideLoading()
            }
            override fun onNext(t: RoutineFeeds) {
                // An empty routine list keeps the old cursor, so a later load-more repeats the
                // same start position.
                if (t.routineList.size != 0) {
                    this@RoutineListPresenter.offset = t.offset
                }
                // The third argument compares the requested limit with the page's `size`. With
                // limit 10 and size 7 it is true; with size 10 it is false.
                routineView.fetchRoutineNewestSuccess(t, loadMore, limit > t.size)
                // hideLoading is called here and again in onComplete, so a successful page hides
                // loading twice.
                routineView.hideLoading()
            }
            // The Disposable is not kept, so this request cannot be cancelled from the presenter.
            override fun onSubscribe(d: Disposable) {}
        }
        if (routineId != null) {
            NetworkManager.getRequest()
                    .getRoutineNewest(routineId, offset, limit)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(observer)
        }
    }

    fun getRoutineHottestInfo(routineId: String?, loadMore: Boolean = false, limit: Int = 10) {
        // Paging works exactly as in getRoutineNewestInfo and reads the same shared cursor. A
        // load-more here after a newest page starts from that page's offset.
        val offset = if (loadMore) this.offset else 0
        val observer = object : Observer<RoutineFeeds> {
            override fun onError(e: Throwable) {
                routineView.showError(e)
            }
            override fun onComplete() {
                routineView.hideLoading()
            }

            override fun onNext(t: RoutineFeeds) {
                if (t.routineList.size != 0) {
                    this@RoutineListPresenter.offset = t.offset
                }
                routineView.fetchRoutineHottestSuccess(t, loadMore, limit > t.size)
                routineView.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {}
        }
        if (routineId != null) {
            NetworkManager.getRequest()
                    .getRoutineHottest(routineId, offset, limit)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(observer)
        }
    }
}
