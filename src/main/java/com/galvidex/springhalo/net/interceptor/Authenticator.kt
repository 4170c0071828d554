/*
 * OkHttp calls authenticate after an auth challenge. On a 401 it refreshes the tokens with a
 * blocking refreshAccessToken call, saves them, and returns the original request with the new
 * access-token header so OkHttp retries it. The refresh goes through the same client, which uses
 * this authenticator, so a thread-local flag stops a 401 on the refresh call from starting another
 * refresh.
 */
package com.galvidex.springhalo.net.interceptor

import com.blankj.utilcode.util.LogUtils
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.net.NetworkManager
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * The flag is per thread, so concurrent calls on other threads can each start their own refresh.
 */
private val refreshingOnThread = ThreadLocal<Boolean>()

class Authenticator : okhttp3.Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        var access_token: String? = null
        if (response.code() == 401) {
            LogUtils.e("触发401重新刷新Token:$response")
            // Returning null tells OkHttp to give up and hand the 401 back to the caller instead
            // of retrying.
            if (refreshingOnThread.get() == true) return null
            refreshingOnThread.set(true)
            val token = try {
                NetworkManager.getRequest().refreshAccessToken(UserManager.user.refresh_token).execute()
            } finally {
                // The flag is cleared in finally so that an exception from execute cannot leave
                // the thread blocked from refreshing later.
                refreshingOnThread.remove()
            }
            if (token.code() == 200) {
                access_token = token.body()?.data?.token
                val refreshToken = token.body()?.data?.refreshToken
                val user = UserManager.user
                user.refresh_token = refreshToken!!
                user.access_token = access_token!!
                // The old local data is deleted before the updated user is saved, so the new token
                // pair replaces the stored one.
                UserManager.deleteLocalUserData()
                UserManager.saveUser(user)
            } else {
                // Any non-200 answer to the refresh is thrown as NetWorkException, which
                // propagates out of the original call.
                throw NetWorkException()
            }
        }
        return response.request().newBuilder()
                .header("access-token", access_token)
                .build()
    }
}
