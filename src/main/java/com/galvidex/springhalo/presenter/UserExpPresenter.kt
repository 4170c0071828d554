/*
 * Fetches a user's feed, bookmark, liked and activity lists from NetworkManager.request and sends
 * each result to the UserFeedsView given to the constructor. Every method follows one pattern. It
 * builds the request stream, composes ResponseTransformer.handleResult and the SchedulerProvider
 * schedulers, then subscribes an Observer that passes data, errors and loading state to the view.
 * All the lists share one offset cursor: every successful response overwrites it, and the loadMore
 * methods send it as the next page position. An initial load for a list therefore has to run
 * before that list's loadMore, with no other list's response arriving in between.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.ActList
import com.galvidex.springhalo.data.Feeds
import com.galvidex.springhalo.fragment.UserExpFragment
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.UserFeedsView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @Description: 用户经验列表
 */
class UserExpPresenter(private val mView: UserFeedsView) : MvpBasePresenter<UserExpFragment>() {

    /**
     * feed流 游标
     */
    private var offset = 0

    /**
     * 用户feed列表
     */
    fun getUserFeeds(userId: String, offset: Int = 0) {
        val request = NetworkManager.request
        // No cursor is sent here; loadMoreUserFeeds repeats this call with the stored offset to
        // fetch the following page.
        val stream = request.getUserExp(userId)

        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Feeds> {

                    override fun onSubscribe(d: Disposable) {

                    }

                    // On failure the loading indicator is hidden before the error is shown, and
                    // offset keeps its previous value, so a later loadMore asks again from the
                    // same position.
                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onNext(t: Feeds) {
                        // Stores the server's cursor for the next page; e.g. a response with
                        // offset 20 makes loadMoreUserFeeds request getUserExp(userId, 20), and a
                        // following response with offset 40 then replaces it.
                        this@UserExpPresenter.offset = t.offset
                        // Initial loads report through updateFeed, while loadMoreUserFeeds,
                        // loadMoreUserFavor and loadMoreUserLike report through loadMoreFeed.
                        mView.updateFeed(t)
                    }

                    // Loading is hidden only on completion or error, never in onNext.
                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
    }

    /**
     * Loads the first page of the activity list; unlike the feed methods it takes no user id, and
     * it reports through updateUserAct.
     */
    fun getUserActivity() {
        val request = NetworkManager.request
        val stream = request.getUserAct()

        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<ActList> {

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onNext(t: ActList) {
                        // ActList carries its own offset, which goes into the same cursor the feed
                        // lists use, so loadMoreUserAct continues from whichever list answered
                        // last.
                        this@UserExpPresenter.offset = t.offset
                        mView.updateUserAct(t)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
    }

    /**
     * 收藏
     */
    fun getUserFavorFeeds(userId: String, offset: Int = 0) {
        val request = NetworkManager.request
        // First page of the bookmark list; loadMoreUserFavor continues it from the stored offset
        // with the same userId.
        val stream = request.getUserBookMark(userId)

        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Feeds> {

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onNext(t: Feeds) {
                        this@UserExpPresenter.offset = t.offset
                        mView.updateFeed(t)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
    }

    /**
     * 点赞列表
     */
    fun getUserLikeFeeds(userId: String, offset: Int = 0) {
        val request = NetworkManager.request
        // First page of the liked-feeds list; loadMoreUserLike continues it from the stored
        // offset.
        val stream = request.getUserLikeFeed(userId)

        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Feeds> {

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onNext(t: Feeds) {
                        this@UserExpPresenter.offset = t.offset
                        mView.updateFeed(t)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
    }

    fun loadMoreUserAct() {
        val request = NetworkManager.request
        // Sends the cursor from the last ActList or Feeds response; before any response has
        // arrived it is still 0.
        val stream = request.getUserAct(offset)

        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<ActList> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onNext(t: ActList) {
                        this@UserExpPresenter.offset = t.offset
                        // Following pages go to loadMoreAct rather than updateUserAct.
                        mView.loadMoreAct(t)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
    }

    /**
     * 收藏加载更多
     */
    fun loadMoreUserFavor(userId: String) {
        val request = NetworkManager.request
        // The caller must pass the same userId as the earlier getUserFavorFeeds, because only the
        // offset is kept, not the user or the kind of list.
        val stream = request.getUserBookMark(userId, offset)

        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Feeds> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onNext(t: Feeds) {
                        this@UserExpPresenter.offset = t.offset
                        mView.loadMoreFeed(t)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
    }

    /**
     * 加载更多
     */
    fun loadMoreUserFeeds(userId: String) {
        val request = NetworkManager.request
        // Uses the offset left by getUserFeeds or by the previous loadMoreUserFeeds, if no other
        // list has answered since.
        val stream = request.getUserExp(userId, offset)

        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Feeds> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onNext(t: Feeds) {
                        this@UserExpPresenter.offset = t.offset
                        mView.loadMoreFeed(t)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
    }

    /**
     * 从点赞列表加载更多
     */
    fun loadMoreUserLike(userId: String) {
        val request = NetworkManager.request
        // Same paging rule as loadMoreUserFavor: the userId must match the earlier
        // getUserLikeFeeds call.
        val stream = request.getUserLikeFeed(userId, offset)

        stream.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Feeds> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onError(e: Throwable) {
                        mView.hideLoading()
                        mView.showError(e)
                    }

                    override fun onNext(t: Feeds) {
                        this@UserExpPresenter.offset = t.offset
                        mView.loadMoreFeed(t)
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }
                })
    }
}
