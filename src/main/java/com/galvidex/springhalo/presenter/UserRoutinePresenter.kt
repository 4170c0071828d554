/*
 * Loads a routine's results, its calendar for a requested date and a paged list of user
 * achievements from NetworkManager.request. Each request passes through
 * ResponseTransformer.handleResult and the shared schedulers before an Observer hands the result,
 * or the error, to the UserRoutineView given at construction. Every method sends nothing when
 * routineId is null. Only the achievement list is paged, through the offset field that later
 * load-more calls read.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.Calendar
import com.galvidex.springhalo.data.RoutineFeeds
import com.galvidex.springhalo.data.UserRoutine
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.UserRoutineView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserRoutinePresenter(private val mView: UserRoutineView) : MvpBasePresenter<UserRoutineView>() {

    /**
     * Start position for the next achievement page; a fresh load zeroes it and the server's offset
     * replaces it when a page has items.
     */
    private var offset: Int = 0

    fun getUserRoutineInfo(routineId: String?) {
        // A null id sends no request, so the view gets no result and hideLoading is not called.
        routineId?.let {
            NetworkManager.request.getRoutineResultCalendar(routineId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<UserRoutine> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: UserRoutine) {
                        mView.fetchRoutineDataSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onComplete() {
                        // hideLoading runs only on completion; onError only forwards the
                        // throwable.
                        mView.hideLoading()
                    }
                })
        }
    }

    fun getRoutineCalendar(routineId: String?, requestDate: String) {
        routineId?.let {
            NetworkManager.request.getRoutineCalendar(routineId, requestDate)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Calendar> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: Calendar) {
                        // requestDate is passed back so the view knows which date this calendar
                        // answers.
                        mView.fetchRoutineCalendarSuccess(t, requestDate)
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
        }
    }

    fun getRoutineAchievementInfo(routineId: String?, isLoadMore: Boolean = false, limit: Int = 20) {
        // A fresh load starts again from the first page
        var requestOffset = 0
        // A load-more call reads the stored offset; a fresh load zeroes it even when routineId
        // turns out to be null.
        if (isLoadMore) {
            requestOffset = offset
        } else {
            offset = 0
        }

        routineId?.let {
            NetworkManager.request.getRoutineUserAchievementInfoList(routineId, requestOffset, limit)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<RoutineFeeds> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: RoutineFeeds) {
                        // An empty page keeps the old offset, so a repeated load-more asks for the
                        // same position again.
                        if (t.routineList.isNotEmpty())
                            this@UserRoutinePresenter.offset = t.offset

                        // The flag is true for a short page, e.g. limit 20 and size 12 gives 20 >
                        // 12, meaning no more data.
                        mView.fetchRoutineUserListSuccess(t, limit > t.size)
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
        }
    }

}
