/*
 * Passes each request through unchanged. When the server answers 427, it starts an asynchronous
 * guest login through NetworkManager's main Request. The original 427 response is returned at
 * once, without waiting for the login. A successful login replaces the stored user and calls
 * Utils.gotoLogin. Login errors are ignored.
 */
package com.galvidex.springhalo.net.interceptor

import com.galvidex.springhalo.data.LoginUser
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.Utils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.Interceptor
import okhttp3.Response

class AppNetInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code() == 427) {
            // This needs NetworkManager.init to have run, because getRequest reads the lateinit
            // retrofit field.
            NetworkManager.getRequest().guestLogin()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<LoginUser> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // The flags are copied from the wrapper onto the user before saving, so the
                    // stored user carries newUser, isGuest and isAppUser.
                    override fun onNext(t: LoginUser) {
                        t.user.newUser = t.newUser
                        t.user.isGuest = t.isGuest
                        t.user.isAppUser = true
                        // Logging out first means the guest user replaces, rather than joins,
                        // whatever user was stored before.
                        UserManager.userLogout()
                        UserManager.saveUser(t.user)
                        Utils.gotoLogin()
                    }

                    // Errors are swallowed, so a failed guest login leaves the current user state
                    // unchanged.
                    override fun onError(e: Throwable) {
                    }

                })
        }
        return response
    }

}
