/*
 * Sends top-level comments and replies to the server. Both methods ignore empty text and build a
 * string-keyed parameter map. They send it through the result and scheduler transformers. On
 * subscribe the view is told that sending has started. On a result the view is told it succeeded,
 * and then an AddCommentEvent carrying the result is posted on the default EventBus, so other
 * subscribers can react to the new comment. Errors go to showError and completion is ignored.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.SocialActionResult
import com.galvidex.springhalo.eventlistener.AddCommentEvent
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.SendCommentView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Comment presenter
 */
class SentCommentPresenter(mView: SendCommentView) : MvpBasePresenter<SendCommentView>() {
    /**
     * Held directly from the constructor, so callbacks reach this view whether or not it was
     * attached through the Mosby base class.
     */
    private var commentView: SendCommentView = mView

    fun sendComment(doc_id: String, text: String) {

        // Only a zero-length string is rejected, with no view callback. Whitespace-only text is
        // still sent.
        if (text.isEmpty()) return

        val param = HashMap<String, Any>()
        param["documentId"] = doc_id
        param["text"] = text

        NetworkManager.getRequest()
                .sendComment(param)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object: Observer<SocialActionResult> {
                    override fun onNext(t: SocialActionResult) {
                        commentView.sendCommentSuccess()
                        // Posted after the view callback with an empty string as the first
                        // argument, for both comments and replies.
                        EventBus.getDefault().post(AddCommentEvent("", t))
                    }

                    override fun onError(e: Throwable) { commentView.showError(e) }

                    override fun onSubscribe(d: Disposable) {
                        // Runs as soon as the subscription starts, before any server response.
                        commentView.commentSending()
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * sameLevelId defaults to an empty string, and that value is still sent under "commentId"
     * rather than left out.
     */
    fun sendSubComment(parentId: String, text: String, sameLevelId: String = "") {

        if (text.isEmpty()) return

        val param = HashMap<String, Any>()
        param["parentId"] = parentId
        param["text"] = text
        param["commentId"] = sameLevelId

        NetworkManager.getRequest()
                .sendSubComment(param)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object: Observer<SocialActionResult> {
                    override fun onNext(t: SocialActionResult) {
                        commentView.sendCommentSuccess()
                        EventBus.getDefault().post(AddCommentEvent("", t))
                    }
                    override fun onError(e: Throwable) { commentView.showError(e) }
                    override fun onSubscribe(d: Disposable) {
                        commentView.commentSending()
                    }
                    override fun onComplete() {}
                })
    }
}
