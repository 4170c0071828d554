/*
 * OkHttp authenticator: on a 401 it retries the failed request with its access-token header
 * overwritten; any other status is not retried.
 */
package com.galvidex.springhalo.net.request

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenRefresh : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        return when (response.code()) {
            401 -> {
                // OkHttp resends the request returned here, and returning null hands the response
                // back unretried.
                val newRequest = response.request().newBuilder().header("access-token", "").build()
                newRequest
            }
            else ->
                null
        }

    }

}
