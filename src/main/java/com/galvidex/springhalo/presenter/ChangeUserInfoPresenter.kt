/*
 * Sends a profile change to the server and, on success, copies the new gender into the user from
 * UserManager before handing it to the view. The gender is read back from the map the caller sent,
 * not from the server reply.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.ChangeUserInfoView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ChangeUserInfoPresenter(val mView: ChangeUserInfoView) : MvpBasePresenter<ChangeUserInfoView>() {

    fun changeUserInfo(map: HashMap<String, Any>) {
        // This changes the caller's map in place, replacing any fields entry it already held; the
        // entry stays in the map after the call.
        map.put("fields", arrayOf("gender"))
        NetworkManager
                .request
                .changeUserInfo(map)
                .compose(ResponseTransformer.handleResult<Any>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onNext(t: Any) {
                        val user = UserManager.getUser()
                        // The cast requires the caller to have put an Int under gender. A missing
                        // key or a value of another type throws here, inside onNext.
                        user.gender = map.get("gender") as Int
                        mView.changeUserSuccess(user)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onComplete() {
                    }

                })
    }
}
