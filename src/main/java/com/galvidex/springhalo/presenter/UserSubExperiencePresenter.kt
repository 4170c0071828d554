/*
 * Pages through a user's bookmarked, liked, top-selected, experience (video or picture) and
 * activity feeds, each request going through ResponseTransformer.handleResult and the shared
 * schedulers. All five loaders share one cursor, the offset plus the id of the last item received.
 * A fresh load clears it and each non-empty page replaces it, so a load-more call continues from
 * whichever loader ran last. Every page also posts a UserSubTabNumberEvent on the default EventBus
 * with the tab's total, then hands the items, the load-more flag and a no-more-data flag to
 * userSubExpView.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.UserCenterExpTab
import com.galvidex.springhalo.data.UserSubActivityFeeds
import com.galvidex.springhalo.data.UserSubContentFeeds
import com.galvidex.springhalo.data.UserSubFeeds
import com.galvidex.springhalo.eventlistener.UserSubTabNumberEvent
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.UserSubExpView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**
 * When userSubExpView is null, requests still run and the cursor and EventBus events still update;
 * only the view calls are skipped.
 */
class UserSubExperiencePresenter(var userSubExpView: UserSubExpView? = null) :
    MvpBasePresenter<UserSubExpView>() {

    /**
     * Server-supplied position for the next page, shared by every loader in this class.
     */
    private var offset: Int = 0
    /**
     * Id of the last item on the most recent non-empty page, sent as the current top document id;
     * reset to an empty string by a fresh load.
     */
    private var documentId: String = ""

    fun getFavouriteData(isLoadMore: Boolean = false, limit: Int = 20) {
        // A fresh load clears the cursor; pass isLoadMore = false when switching feeds so the
        // request does not reuse another feed's position.
        if (!isLoadMore) {
            offset = 0
            documentId = ""
        }

        // The first parameter keeps its default value
        NetworkManager.request.getUserSubBookmarkedFeeds(
            curTopDocId = documentId,
            curIndex = offset,
            count = limit
        )
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<UserSubFeeds> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: UserSubFeeds) {
                    // The cursor moves only on a non-empty page; an empty one leaves it, so
                    // repeating load-more asks for the same place.
                    if (t.documentTab.feeds.isNotEmpty()) {
                        offset = t.offset
                        documentId = t.documentTab.feeds.last().id
                    }

                    // Posted on every page, fresh or load-more, so the tab count follows the
                    // server's num each time.
                    EventBus.getDefault().post(
                        UserSubTabNumberEvent(
                            UserCenterExpTab.USER_FAV_EXP_TAB,
                            number = t.documentTab.num
                        )
                    )

                    // noMoreData is true for a short page, e.g. limit 20 and 7 feeds; a full page
                    // of 20 gives false even if the next page turns out empty.
                    userSubExpView?.fetchDataSuccess(
                        t.documentTab.feeds,
                        isLoadMore,
                        noMoreData = t.documentTab.feeds.size < limit
                    )
                }

                override fun onError(e: Throwable) {
                    // onError hides loading itself because an Observer gets either onError or
                    // onComplete, never both.
                    userSubExpView?.showError(e)
                    userSubExpView?.hideLoading()
                }

                override fun onComplete() {
                    userSubExpView?.hideLoading()
                }
            })
    }

    /**
     * Same flow as getFavouriteData against the liked feed, reporting to the liked tab.
     */
    fun getUserLikeData(isLoadMore: Boolean = false, limit: Int = 20) {
        if (!isLoadMore) {
            offset = 0
            documentId = ""
        }

        // The first parameter keeps its default value
        NetworkManager.request.getUserSubBookLikedFeeds(
            curTopDocId = documentId,
            curIndex = offset,
            count = limit
        )
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<UserSubFeeds> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: UserSubFeeds) {
                    if (t.documentTab.feeds.isNotEmpty()) {
                        offset = t.offset
                        documentId = t.documentTab.feeds.last().id
                    }

                    EventBus.getDefault().post(
                        UserSubTabNumberEvent(
                            UserCenterExpTab.USER_LIKED_EXP_TAB,
                            number = t.documentTab.num
                        )
                    )

                    userSubExpView?.fetchDataSuccess(
                        t.documentTab.feeds,
                        isLoadMore,
                        noMoreData = t.documentTab.feeds.size < limit
                    )
                }

                override fun onError(e: Throwable) {
                    userSubExpView?.showError(e)
                    userSubExpView?.hideLoading()
                }

                override fun onComplete() {
                    userSubExpView?.hideLoading()
                }
            })
    }

    /**
     * Same flow against the top-selected feed, reporting to the recommend tab.
     */
    fun getUserSelectedTopData(isLoadMore: Boolean = false, limit: Int = 20) {
        if (!isLoadMore) {
            offset = 0
            documentId = ""
        }

        // The first parameter keeps its default value
        NetworkManager.request.getUserSubTopSelectedFeeds(
            curTopDocId = documentId,
            curIndex = offset,
            count = limit
        )
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<UserSubFeeds> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: UserSubFeeds) {
                    if (t.documentTab.feeds.isNotEmpty()) {
                        offset = t.offset
                        documentId = t.documentTab.feeds.last().id
                    }

                    EventBus.getDefault().post(
                        UserSubTabNumberEvent(
                            UserCenterExpTab.USER_RECOMMEND_EXP_TAB,
                            number = t.documentTab.num
                        )
                    )

                    userSubExpView?.fetchDataSuccess(
                        t.documentTab.feeds,
                        isLoadMore,
                        noMoreData = t.documentTab.feeds.size < limit
                    )
                }

                override fun onError(e: Throwable) {
                    userSubExpView?.showError(e)
                    userSubExpView?.hideLoading()
                }

                override fun onComplete() {
                    userSubExpView?.hideLoading()
                }
            })
    }

    /**
     * type is sent to the server as given; only type 1 is read as the video tab below, and every
     * other value reads the picture tab.
     */
    fun getExperienceData(type: Int = 1, isLoadMore: Boolean = false, limit: Int = 20) {
        if (!isLoadMore) {
            offset = 0
            documentId = ""
        }

        val isVideoTab = type == 1

        NetworkManager.request.getUserSubExpFeeds(
            type,
            documentId,
            offset,
            limit
        )
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<UserSubContentFeeds> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: UserSubContentFeeds) {
                    // The cursor comes from the video list if it has items, else from the picture
                    // list, whichever tab was asked for.
                    if (t.videoTab.feeds.isNotEmpty()) {
                        offset = t.offset
                        documentId = t.videoTab.feeds.last().id
                    } else if (t.picTab.feeds.isNotEmpty()) {
                        offset = t.offset
                        documentId = t.picTab.feeds.last().id
                    }

                    // Tab and count follow isVideoTab, e.g. type 2 posts the rich-text tab with
                    // picTab.num.
                    EventBus.getDefault().post(
                        UserSubTabNumberEvent(
                            if (isVideoTab) UserCenterExpTab.USER_VIDEO_EXP_TAB else UserCenterExpTab.USER_RICH_TEXT_EXP_TAB,
                            number = if (isVideoTab) t.videoTab.num else t.picTab.num
                        )
                    )

                    userSubExpView?.fetchDataSuccess(
                        if (isVideoTab) t.videoTab.feeds else t.picTab.feeds,
                        isLoadMore,
                        noMoreData = if (isVideoTab) t.videoTab.feeds.size < limit else t.picTab.feeds.size < limit
                    )
                }

                override fun onError(e: Throwable) {
                    userSubExpView?.showError(e)
                    userSubExpView?.hideLoading()
                }

                override fun onComplete() {
                    userSubExpView?.hideLoading()
                }
            })
    }

    /**
     * Activity results carry feeds and num at the top level rather than inside a tab.
     */
    fun getActivityData(isLoadMore: Boolean = false, limit: Int = 20) {
        if (!isLoadMore) {
            offset = 0
            documentId = ""
        }

        NetworkManager.request.getUserSubActivity(
            documentId,
            offset,
            limit
        )
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<UserSubActivityFeeds> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: UserSubActivityFeeds) {
                    if (t.feeds.isNotEmpty()) {
                        offset = t.offset
                        documentId = t.feeds.last().id
                    }

                    EventBus.getDefault().post(
                        UserSubTabNumberEvent(
                            UserCenterExpTab.USER_SUB_ACTIVITY_TAB,
                            number = t.num
                        )
                    )

                    userSubExpView?.fetchDataSuccess(
                        t.feeds,
                        isLoadMore,
                        noMoreData = t.feeds.size < limit
                    )
                }

                override fun onError(e: Throwable) {
                    userSubExpView?.showError(e)
                    userSubExpView?.hideLoading()
                }

                override fun onComplete() {
                    userSubExpView?.hideLoading()
                }
            })
    }
}
