/*
 * Fetches the category lists for a ChooseTabView and submits the user's chosen categories.
 * getAllCategory hands the unwrapped AllCategory reply to updateCategory, or the error to
 * showError. sendCategory posts the list under a categories key and reports the outcome to
 * sendSuccess as a single boolean: true from onNext and false from onError.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.ChooseTabView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ChooseTabPresenter(val mView: ChooseTabView) : MvpBasePresenter<ChooseTabView>() {

    fun getAllCategory() {
        NetworkManager
                .request
                .getUnSelected()
                .compose(ResponseTransformer.handleResult<AllCategory>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<AllCategory> {
                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onNext(t: AllCategory) {
                        mView.updateCategory(t)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onComplete() {

                    }

                })
    }

    fun sendCategory(cateList: List<String>) {
        val map = HashMap<String, Any>()
        // The list is sent as given, so an empty list is submitted too.
        map.put("categories", cateList)
        NetworkManager.request.sendCategory(map)
                .compose(ResponseTransformer.handleResult<Any>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onError(e: Throwable) {
                        // The Throwable is dropped, so the view learns only that the send failed,
                        // not why.
                        mView.sendSuccess(false)
                    }

                    override fun onNext(t: Any) {
                        // If the transformed stream completes without emitting, neither
                        // sendSuccess call happens, because onComplete does nothing.
                        mView.sendSuccess(true)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onComplete() {

                    }

                })
    }
}
