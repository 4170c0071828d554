/*
 * Fetches the quest list on each call and hands the result or the error to the QuestBoardView.
 * Unlike presenters that keep a view from their constructor, view calls here go through Mosby's
 * ifViewAttached. A response that arrives while no view is attached is therefore dropped, apart
 * from the log lines.
 */
package com.galvidex.springhalo.presenter

import com.blankj.utilcode.util.LogUtils
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.QuestResultData
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.QuestBoardView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @说明: 任务 Presenter
 *
 */
class QuestBoardPresenter : MvpBasePresenter<QuestBoardView>() {
    private val tag = "QuestBoardPresenter"

    fun getQuestListFromServer() {
        NetworkManager.request.getQuestListData()
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<QuestResultData> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                // The whole QuestResultData is logged at error level under the class tag before it
                // is passed on.
                override fun onNext(data: QuestResultData) {
                    LogUtils.e(tag, data)
                    ifViewAttached { view -> view.onSyncQuestList(data) }
                }

                override fun onError(t: Throwable) {
                    LogUtils.e(t)
                    ifViewAttached { view -> view.showError(t) }
                }
            })
    }
}
