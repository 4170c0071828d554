/*
 * Loads the paged activity list for an ActivityView, either as a fresh first page or appended to
 * what is already shown. Each call sends one request through ResponseTransformer.handleResult and
 * the shared scheduler transformer. onNext either replaces or extends the view's list, then stores
 * the returned offset as the cursor for the next append call. The loading indicator is hidden on
 * both completion and error.
 */
package com.galvidex.springhalo.presenter

import com.galvidex.springhalo.data.ActList
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.ActivityView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ActivityPresenter(val mView: ActivityView) {

    //分页用到的endID
    var offset = 0

    fun getDataAct(isAddMode: Boolean) {
        // A refresh always asks from 0 and ignores the stored cursor. For example, after a reply
        // with offset 20, an append call requests 20 and a refresh requests 0.
        NetworkManager.request.getActivity(if (isAddMode) offset else 0)
                .compose(ResponseTransformer.handleResult<ActList>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<ActList> {
                    override fun onComplete() {
                      mView.hideLoading()
                    }

                    override fun onError(e: Throwable) {

                        mView.hideLoading()
                    }

                    override fun onNext(t: ActList) {
                        if (!isAddMode) {
                            mView.updateUI(t.activityEvents)
                            offset = t.offset
                        } else {
                            mView.addMoreData(t.activityEvents)
                            offset = t.offset
                        }
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                })
    }

}
