/*
 * Drives a post detail screen: it loads the post, pages its first-level comments ten at a time,
 * and follows or unfollows a user. Each result goes straight to the RichTextView passed in the
 * constructor. getFirstLevelComment always starts at offset 0 and stores the returned offset, and
 * loadMoreComment uses and advances that offset, so it must run first.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.FirstLevelComment
import com.galvidex.springhalo.data.RichText
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.RichTextView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.HashMap

/**
 * @说明: 帖子页面 - presenter
 *
 */

class RichTextPresenter constructor(private val richTextView: RichTextView) :
    MvpBasePresenter<RichTextView>() {

    fun getFeedData(id: String) {
        NetworkManager.request.getRichTextExp(id)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<RichText> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: RichText) {
                    // The wrapper's tracker is copied onto the inner rich text object before that
                    // object reaches the view, so the view gets both in one object.
                    t.richText.tracker = t.tracker
                    richTextView.updateFeedUI(t.richText)
                }

                override fun onError(e: Throwable) {
                    richTextView.showError(e)
                }
            })
    }

    /**
     * 获取帖子评论
     */
    private var commentOffset: Int = 0

    /**
     * The page size is fixed at 10. A first page of 1 to 9 items shows "no more", but an empty
     * first page does not: size 7 triggers showCommentNoMore, while size 0 or 10 does not.
     */
    fun getFirstLevelComment(id: String) {
        NetworkManager.request.getFirstLevelComment(id, 0, 10)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<FirstLevelComment> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: FirstLevelComment) {
                    richTextView.updateCommentUI(t)

                    if (t.size != 0 && t.size < 10) {
                        richTextView.showCommentNoMore()
                    }
                    // The cursor for loadMoreComment comes from the server response, not from
                    // counting the items received.
                    commentOffset = t.offset
                }

                override fun onError(e: Throwable) {
                    richTextView.showError(e)
                }
            })
    }

    /**
     * Unlike the first load, loading and errors go to the comment-specific view methods. Any page
     * shorter than 10, including an empty one, shows "no more".
     */
    fun loadMoreComment(id: String) {
        NetworkManager.request
            .getFirstLevelComment(id, commentOffset, 10)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<FirstLevelComment> {
                override fun onError(t: Throwable) {
                    richTextView.showCommentLoadError(t)
                }

                override fun onSubscribe(d: Disposable) {
                    richTextView.showCommentLoading()
                }

                override fun onComplete() {

                }

                override fun onNext(data: FirstLevelComment) {
                    richTextView.addMoreCommentUI(data)
                    commentOffset = data.offset

                    if (data.size < 10) {
                        richTextView.showCommentNoMore()
                    }
                }
            })
    }

    /**
     * followResult receives the follow state after the call: true when the follow succeeds and
     * false when it fails. unFollowUser mirrors this, passing false on success and true on
     * failure. If the stream completes without an item, followResult is not called.
     */
    fun followUser(id: String) {
        val params = HashMap<String, Any>()
        params["id"] = id

        NetworkManager.request.followThisPerson(params)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<Any> {
                override fun onNext(data: Any) {
                    richTextView.followResult(true)
                }

                override fun onError(t: Throwable) {
                    richTextView.followResult(false)
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onComplete() {
                }
            })
    }

    fun unFollowUser(userId: String) {
        NetworkManager.request.unFollowThisPerson(userId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<Any> {
                override fun onNext(data: Any) {
                    richTextView.followResult(false)
                }

                override fun onError(t: Throwable) {
                    richTextView.followResult(true)
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onComplete() {
                }
            })
    }
}
