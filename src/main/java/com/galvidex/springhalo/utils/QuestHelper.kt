/*
 * Drives a timed viewing quest on a floating widget and shows score dialogs, using Rx requests
 * built from NetworkManager. Starting or resuming a countdown first asks the server whether the
 * post can still earn credit, and the widget's timer runs only after that check passes. When a
 * countdown ends, the code sends either a finish report or an over-30-second report, and positive
 * points from the latter restart the whole check-and-count cycle. Subscriptions are kept in shared
 * fields of this object so that stopAllAction can cancel the latest one of each kind.
 */
package com.galvidex.springhalo.utils

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.GsonUtils
import com.galvidex.springhalo.customview.FloatingWidget
import com.galvidex.springhalo.data.CheckPostCreditResult
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.data.UserScoreGoodsListResult
import com.galvidex.springhalo.data.UserViewReportResult
import com.galvidex.springhalo.dialog.QuestAlertDialog
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object QuestHelper {

    /**
     * Holds the subscription of the latest over-30-second report and is replaced on each new
     * report.
     */
    private var disposable: Disposable? = null
    /**
     * Set by uploadUserViewFinished to the subscription of the latest finish report.
     */
    private var finishDisposable: Disposable? = null
    /**
     * Shared by the credit check and the score-goods request, so it holds whichever subscribed
     * last, and stopAllAction disposes only that one.
     */
    private var checkDisposable: Disposable? = null
    /**
     * Read only when choosing the countdown length in startUserViewQuest.
     */
    private var counter: Int = 0

    /**
     * Runs onHasRead only when the server reports the post is neither already watched nor past the
     * watching limit, and otherwise pauses the timer. On error the failure is only printed and
     * neither branch runs, so the widget keeps its current state.
     */
    private fun checkIfPostContentHasRead(documentId: String, widget: FloatingWidget, onHasRead: () -> Unit) {
        NetworkManager.getRequest()
            .checkIfPostCanBringCredit(documentId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<CheckPostCreditResult> {
                private var subscription: Disposable? = null

                override fun onComplete() {
                    subscription?.dispose()
                }

                override fun onSubscribe(d: Disposable) {
                    subscription = d
                    checkDisposable = d
                }

                override fun onNext(t: CheckPostCreditResult) {
                    // Example: documentHasWatch 1 with watchingReachLimit 0 leaves the widget
                    // visible but paused, while watchingReachLimit 1 makes it invisible but still
                    // keeps its layout space.
                    if (t.documentHasWatch == 1 || t.watchingReachLimit == 1) {
                        widget.visibility = if (t.watchingReachLimit == 1) View.INVISIBLE else View.VISIBLE
                        widget.pauseTimer()
                    } else {
                        widget.visibility = View.VISIBLE
                        onHasRead()
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * Shows the register dialog with the current user's register and sign points whenever the
     * stored goods string is non-empty.
     */
    fun checkRegisterCreditAlert(context: FragmentActivity) {
        val data = Prefs.getString("key_new_register_goods", "")
        if (data.isNotEmpty()) {
            val user = UserManager.getUser()
            QuestAlertDialog.newInstance(ScoreDialogType.REGISTER, user.registerPoints, user.signPoints)
                .show(context.supportFragmentManager, "tag_quest_dialog")
        }
    }

    /**
     * Makes no request once the shown flag is true. The dialog appears only when remaining points
     * are above zero and the goods list is non-empty, and the goods are first saved as JSON under
     * key_user_exchange_goods.
     */
    fun checkUserTotalScoreExchange(context: FragmentActivity) {
        val hasShown = Prefs.getBoolean("key_user_score_exchange", false)
        if (!hasShown) {
            NetworkManager.getRequest()
                .getUserScoreGoodsList()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<UserScoreGoodsListResult> {
                    private var subscription: Disposable? = null

                    override fun onComplete() {
                        subscription?.dispose()
                    }

                    override fun onSubscribe(d: Disposable) {
                        subscription = d
                        checkDisposable = d
                    }

                    override fun onNext(t: UserScoreGoodsListResult) {
                        if (t.remainPoints > 0 && t.goods.isNotEmpty()) {
                            Prefs.putString("key_user_exchange_goods", GsonUtils.toJson(t.goods))
                            QuestAlertDialog.newInstance(ScoreDialogType.USER_SCORE_EXCHANGE, t.remainPoints)
                                .show(context.supportFragmentManager, "tag_quest_dialog")
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
        }
    }

    /**
     * Pauses without contacting the server, whereas resuming goes through the credit check again.
     */
    fun pauseCountDown(widget: FloatingWidget) {
        widget.pauseTimer()
    }

    /**
     * The timer resumes only if the check allows credit, and a refused or failed check leaves it
     * paused.
     */
    fun resumeCountDown(documentId: String, widget: FloatingWidget) {
        checkIfPostContentHasRead(documentId, widget) {
            widget.resumeTimer()
        }
    }

    /**
     * Both callbacks run only after a passing credit check: onQuestValidAction before the
     * countdown starts, and onTextReadFinishedAction when the countdown reports finishCall as
     * true.
     */
    fun startUserViewQuest(documentId: String, widget: FloatingWidget, isVideo: Boolean = false,
                           onQuestValidAction: () -> Unit = {}, onTextReadFinishedAction: () -> Unit = {}) {
        checkIfPostContentHasRead(documentId, widget) {
            onQuestValidAction()
            // Shorter countdown for text posts once the counter reaches 2
            val duration = if (counter == 2 && !isVideo) 20_000 else 30_000
            // If finishCall is true, the read is complete and the finish report is sent. If it is
            // false, the over-30-second report is sent instead.
            widget.startCountDown(duration, isVideo) { finishCall ->
                if (finishCall) {
                    widget.pauseTimer()
                    onTextReadFinishedAction()
                    uploadUserViewFinished(documentId, widget)
                } else {
                    NetworkManager.getRequest()
                        .userViewOver30SecReport(documentId)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(object : Observer<UserViewReportResult> {
                            override fun onComplete() {
                                disposable?.dispose()
                            }

                            override fun onSubscribe(d: Disposable) {
                                disposable = d
                            }

                            override fun onNext(t: UserViewReportResult) {
                                // The toast shows the returned points even when they are zero.
                                widget.showFloatToast(t.points)
                                if (t.points > 0) {
                                    // The restart goes back through the credit check, so the cycle
                                    // ends once the server returns no points or the post stops
                                    // earning credit.
                                    startUserViewQuest(documentId, widget, isVideo, onQuestValidAction, onTextReadFinishedAction)
                                }
                            }

                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                            }
                        })
                }
            }
        }
    }

    /**
     * Cancels the latest subscription of each kind but does not pause the widget timer.
     */
    fun stopAllAction() {
        disposable?.dispose()
        finishDisposable?.dispose()
        checkDisposable?.dispose()
    }

    /**
     * Pauses the widget as soon as the request subscribes, before any response arrives, and
     * ignores the response body.
     */
    fun uploadUserViewFinished(documentId: String, widget: FloatingWidget) {
        NetworkManager.getRequest()
            .userViewFinishReport(documentId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<UserViewReportResult> {
                override fun onComplete() {
                    finishDisposable?.dispose()
                }

                override fun onSubscribe(d: Disposable) {
                    finishDisposable = d
                    widget.pauseTimer()
                }

                override fun onNext(t: UserViewReportResult) {
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

}
