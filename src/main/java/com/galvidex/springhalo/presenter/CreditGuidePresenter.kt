/*
 * Fetches credit guide content by id and passes the first guide category to a callback instead of
 * to the view. The callback receives null both when the request fails and when the reply has no
 * categories, so callers cannot tell the two apart.
 */
package com.galvidex.springhalo.presenter

import com.blankj.utilcode.util.LogUtils
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.CreditGuideInfo
import com.galvidex.springhalo.data.GuideInfo
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.CreditGuideView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * view defaults to null and is never read here; results reach callers only through action.
 */
class CreditGuidePresenter(var view: CreditGuideView?=null) : MvpBasePresenter<CreditGuideView>() {
    /**
     * With the default action, the result is logged and then discarded.
     */
    fun getCreditGuideInfoFromServer(id:String = "",action:(GuideInfo?)->Unit = {}) {
        NetworkManager.request
                .getCreditGuideContent(id)
                .compose(ResponseTransformer.handleResult<CreditGuideInfo>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<CreditGuideInfo> {
                    override fun onError(e: Throwable) {
                        LogUtils.e(e)
                        action(null)
                    }

                    override fun onNext(t: CreditGuideInfo) {
                        LogUtils.i(t)
                        if (t.categories.isEmpty()){
                            action(null)
                        }else{
                            // Only the first category is passed on. For example, a reply with
                            // three categories yields categories[0], and the other two are
                            // ignored.
                            action(t.categories[0])
                        }

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onComplete() {
                    }

                })
    }



}
