/*
 * Drives the follow screen of a FollowView: it pages through recommended users using an offset
 * taken from the responses, and asks whether the user has followers. Both requests hide loading
 * and then report errors through showError, and both choose a "loadmore" or "refresh" load type
 * from the caller's flag.
 */
package com.galvidex.springhalo.presenter

import com.galvidex.springhalo.data.HasFollow
import com.galvidex.springhalo.data.RecFollowUsr
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.FollowView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FollowPresenter(private val mView: FollowView) {
    /**
     * Sent as curIndex on each recommendation request and changed only by a non-empty response.
     */
    private var offset = 0

    /**
     * A refresh replaces the list through updateUIRecUser, and a load-more appends through
     * loadMoreUser.
     */
    fun getRecommendFollowUser(isLoadMore: Boolean = false) {
        val loadType = if (isLoadMore) "loadmore" else "refresh"
        // The second argument keeps the request's default value
        NetworkManager.request.getRecommendFollowUser(loadType, curIndex = offset)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<RecFollowUsr> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }

                    override fun onNext(t: RecFollowUsr) {
                        // An empty page leaves the offset as it was; for example, with offset 40
                        // and no users returned, the next request asks from 40 again.
                        if (t.feeds.isNotEmpty()) {
                            offset = t.offset
                        }

                        if (isLoadMore) {
                            mView.loadMoreUser(t.feeds)
                        } else {
                            mView.updateUIRecUser(t.feeds)
                        }
                    }
                })
    }

    /**
     * Sends only the load type, with no offset, and forwards the response's hasFollow value to
     * checkAndSyncFollowers.
     */
    fun getUserFollowers(isLoadMore: Boolean) {
        val loadType = if (isLoadMore) "loadmore" else "refresh"
        NetworkManager.request.getHasFollower(loadType).compose(ResponseTransformer.handleResult()).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<HasFollow> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onNext(t: HasFollow) {
                        // The view decides what to do with the flag; this presenter stores nothing
                        // from the response.
                        mView.checkAndSyncFollowers(t.hasFollow)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
    }
}
