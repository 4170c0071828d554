/*
 * Turns like, favorite and follow toggles from a view into network requests, then tells the view
 * and broadcasts events so other listeners can refresh. The public set* methods take the item's
 * current selected state and call the opposite action. Every request runs the same chain: call
 * NetworkManager.request, unwrap the reply with ResponseTransformer.handleResult, apply
 * SchedulerProvider's schedulers, then subscribe an anonymous Observer. Like and favor observers
 * report the outcome to mView and post EventBus events; follow observers only post events or log.
 * Apart from mView, the presenter keeps no state, so calls are independent and may overlap.
 */
package com.galvidex.springhalo.presenter

import com.blankj.utilcode.util.LogUtils
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.SocialActionResult
import com.galvidex.springhalo.eventlistener.FavContentEvent
import com.galvidex.springhalo.eventlistener.FollowUserEvent
import com.galvidex.springhalo.eventlistener.LikeContentEvent
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.eventlistener.UserScoreChangeEvent
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.LikeAndFavorView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class LikeAndFavorPresenter(@JvmField val mView: LikeAndFavorView) : MvpBasePresenter<LikeAndFavorView>() {


    /**
     * Sends the document id as the "id" entry of a map argument. On success it posts a
     * LikeContentEvent with true. useLocalStatus is not used for the request; it is only copied
     * into that event.
     */
    private fun likeContent(documentId: String, useLocalStatus: Boolean = false) {
        val map = HashMap<String, Any>()
        map["id"] = documentId
        NetworkManager.request.like(map)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<SocialActionResult> {

                override fun onError(e: Throwable) {
                    // On failure the error is logged and the view gets likeFail. No events are
                    // posted, so other listeners keep their previous state.
                    LogUtils.e(e)
                    mView.likeFail()
                }

                override fun onNext(response: SocialActionResult) {
                    // On success the view is told first, then ReLoad, UserScoreChangeEvent and
                    // LikeContentEvent are posted in that order.
                    mView.likeSuccess()
                    EventBus.getDefault().post(ReLoad())
                    EventBus.getDefault().post(UserScoreChangeEvent())

                    EventBus.getDefault().post(
                        LikeContentEvent(
                            documentId,
                            true,
                            useLocalStatus = useLocalStatus,
                            result = response
                        )
                    )

                }

                override fun onComplete() {

                }

                // The Disposable is ignored, so nothing here can cancel a running request.
                override fun onSubscribe(d: Disposable) {

                }
            })

    }

    /**
     * Unlike likeContent, the id is passed directly rather than inside a map. The resulting event
     * carries false.
     */
    private fun unlikeContent(documentId: String, useLocalStatus: Boolean = false) {

        NetworkManager.request.unlike(documentId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<SocialActionResult> {

                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                    mView.likeFail()
                }

                override fun onNext(response: SocialActionResult) {
                    mView.likeSuccess()
                    EventBus.getDefault().post(ReLoad())
                    EventBus.getDefault().post(UserScoreChangeEvent())
                    EventBus.getDefault()
                        .post(
                            LikeContentEvent(
                                documentId,
                                false,
                                useLocalStatus = useLocalStatus,
                                result = response
                            )
                        )

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })

    }

    /**
     * Comment likes post the same LikeContentEvent type as document likes. Here the third
     * positional argument is always true. The document versions pass only the id and flag
     * positionally and set useLocalStatus by name.
     */
    private fun likeComment(commentId: String) {

        val map = HashMap<String, Any>()
        map["id"] = commentId
        NetworkManager.request
            .likeComment(map)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<SocialActionResult> {

                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                    // Comment results reuse likeFail and likeSuccess, so the view gets the same
                    // callbacks as for documents.
                    mView.likeFail()
                }

                override fun onNext(response: SocialActionResult) {
                    mView.likeSuccess()
                    EventBus.getDefault().post(ReLoad())
                    EventBus.getDefault().post(UserScoreChangeEvent())
                    EventBus.getDefault().post(
                        LikeContentEvent(
                            commentId,
                            true,
                            true,
                            result = response
                        )
                    )

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })

    }

    /**
     * This mirrors likeComment: the id is passed directly instead of in a map, and the event
     * carries false.
     */
    private fun unlikeComment(commentId: String) {
        NetworkManager.request
            .unLikeComment(commentId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<SocialActionResult> {

                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                    mView.likeFail()
                }

                override fun onNext(response: SocialActionResult) {
                    mView.likeSuccess()
                    EventBus.getDefault().post(ReLoad())
                    EventBus.getDefault().post(UserScoreChangeEvent())
                    EventBus.getDefault().post(
                        LikeContentEvent(
                            commentId,
                            false,
                            true,
                            result = response
                        )
                    )

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })

    }


    /**
     * Favorites report through favorFail and favorSuccess. On success the posted FavContentEvent
     * carries the document id, true and the server result.
     */
    private fun favorContent(documentId: String) {
        val map = HashMap<String, Any>()
        map["id"] = documentId
        NetworkManager.request
            .favor(map)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<SocialActionResult> {
                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                    mView.favorFail()
                }

                override fun onNext(response: SocialActionResult) {
                    mView.favorSuccess()
                    EventBus.getDefault().post(ReLoad())
                    EventBus.getDefault().post(UserScoreChangeEvent())
                    EventBus.getDefault().post(FavContentEvent(documentId, true, response))

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    /**
     * The success and failure callbacks differ here: success calls unFavorSuccess, but failure
     * calls the same favorFail used by favorContent.
     */
    private fun unfavor(documentId: String) {
        NetworkManager.request
            .unFavor(documentId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<SocialActionResult> {
                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                    mView.favorFail()
                }

                override fun onNext(response: SocialActionResult) {
                    mView.unFavorSuccess()
                    EventBus.getDefault().post(ReLoad())
                    EventBus.getDefault().post(UserScoreChangeEvent())
                    EventBus.getDefault().post(FavContentEvent(documentId, false, response))

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    /**
     * Follow results are not reported to the view. Errors are only logged, and success only posts
     * events. FollowUserEvent is posted before UserScoreChangeEvent, and no ReLoad is posted.
     */
    fun followUser(userId: String) {
        val map = HashMap<String, Any>()
        map["id"] = userId
        NetworkManager.request.followThisPerson(map)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<SocialActionResult> {

                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                }

                override fun onNext(response: SocialActionResult) {
                    EventBus.getDefault().post(FollowUserEvent(userId, true, response))
                    EventBus.getDefault().post(UserScoreChangeEvent())

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    /**
     * The observer is typed Any, so the reply is not read. The FollowUserEvent it posts carries
     * null in place of a result.
     */
    fun unFollowUser(userId: String) {
        NetworkManager.request.unFollowThisPerson(userId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<Any> {
                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                }

                override fun onNext(response: Any) {
                    EventBus.getDefault().post(FollowUserEvent(userId, false, null))
                    EventBus.getDefault().post(UserScoreChangeEvent())

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    /**
     * isSelect is the comment's current liked state, and the call flips it. For example,
     * setComment(true, "c1") calls unlikeComment("c1"), while setComment(false, "c1") calls
     * likeComment("c1").
     */
    fun setComment(isSelect: Boolean, id: String) {
        if (isSelect) {
            unlikeComment(id)

        } else {
            likeComment(id)

        }
    }

    /**
     * A true isSelect means the document is already a favorite, so unfavor runs; false runs
     * favorContent.
     */
    fun setFavor(isSelect: Boolean, docId: String) {
        if (isSelect) {
            unfavor(docId)
        } else {
            favorContent(docId)
        }
    }

    /**
     * A true isSelect means the user is already followed, so unFollowUser runs; false runs
     * followUser.
     */
    fun setFollow(isSelect: Boolean, id: String) {
        if (isSelect) {
            unFollowUser(id)
        } else {
            followUser(id)
        }
    }

    /**
     * useLocalStatus defaults to false. Whichever branch runs, it is passed unchanged into the
     * posted LikeContentEvent. For example, setLike(false, "d1", true) calls likeContent("d1",
     * true), which on success posts an event with true and useLocalStatus set to true.
     */
    fun setLike(isSelect: Boolean, docId: String, useLocalStatus: Boolean = false) {
        if (isSelect) {
            unlikeContent(docId, useLocalStatus)
        } else {
            likeContent(docId, useLocalStatus)
        }
    }
}
