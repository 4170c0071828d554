/*
 * Maps a raw Throwable to an app exception: JSON or parse failures and any other error become
 * ApiException, while connection, DNS and timeout failures become NetWorkException with
 * NETWORK_ERROR.
 */
package com.galvidex.springhalo.exception

import android.net.ParseException
import com.google.gson.JsonParseException
import org.json.JSONException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object CustomException {
    const val UNKNOWN = 1000
    const val PARSE_ERROR = 1001
    const val NETWORK_ERROR = 1002
    const val HTTP_ERROR = 1003

    fun handleException(e: Throwable): Exception {
        var ex: Exception
        if (e is JsonParseException
            || e is JSONException
            || e is ParseException
        ) {
            ex = ApiException("解析错误:${e.message}")
        } else if (e is ConnectException
            || e is UnknownHostException
            || e is SocketTimeoutException
        ) {
            ex =NetWorkException(NETWORK_ERROR, "网络错误" + e.message)
        } else {
            // Any other throwable, including a NetWorkException passed in, lands here and becomes
            // an ApiException with code 500.
            ex = ApiException("未知错误:${e.message}")
        }

        return ex
    }
}
