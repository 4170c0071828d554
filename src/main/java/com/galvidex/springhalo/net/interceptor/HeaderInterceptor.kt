/*
 * Network interceptor that signs every request, adds device, token and signing headers, and turns
 * 403 and 500 responses into exceptions. The signed string joins these with newlines: the method,
 * the content type, a constant "2", a random nonce, a timestamp in seconds, the sorted path and
 * query, and the Base64 of the body. That string goes to Sec.hmacSha1 with the user's appsecret,
 * and the result is Base64-encoded. Without local user data, both the signature and the appkey are
 * empty. On a 403 it logs the user out and throws TokenExpiredException; on a 500 it throws
 * ApiException. The response is closed in both cases.
 */
package com.galvidex.springhalo.net.interceptor

import android.provider.Settings
import android.util.Base64
import com.galvidex.springhalo.LoggedIn
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.TokenExpiredException
import com.galvidex.springhalo.utils.Sec
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    /**
     * Parameter names are sorted and only the first value of each is used, so "/a/b?z=1&a=2&a=3"
     * becomes "/a/b?a=2&z=1". The path stays encoded, but the query values are decoded.
     */
    private fun buildSignPath(request: Request): String {
        var url = request.url().encodedPath()
        val queryNames = mutableListOf<String>()
        request.url().queryParameterNames().forEach { queryNames.add(it) }
        queryNames.sort()
        if (queryNames.size != 0) {
            url += "?"
        }
        queryNames.forEach {
            url += "$it=${request.url().queryParameterValues(it)[0]}&"
        }
        // Without parameters no "?" is added. With parameters, only the trailing "&" is removed.
        if (url.endsWith("&")) {
            url = url.removeSuffix("&")
        }
        return url

    }


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        //前面一次获取request,自己组装,这里在原有请求基础上添加
        var request = chain.request()
        // PUT bodies are always signed as "-1", whatever they contain.
        var requestBody = if (request.method() == "PUT") "-1" else Sec.bodyToString(request)
        var contentType = "-1"
        if (request.header("Content-Type") != null) {
            contentType = request.header("Content-Type")!!
        }
        // A null or empty body is also signed as "-1", so a GET and a PUT use the same body
        // placeholder.
        if (requestBody == null || requestBody.isEmpty()) requestBody = "-1"
        val nonce = UUID.randomUUID().toString()
        // The same seconds value is signed and sent in the timestamp header.
        val timestamp = System.currentTimeMillis() / 1000
        val value = if (UserManager.hasLocalUserData())
            Base64.encodeToString(Sec.hmacSha1(
                    request.method() + "\n" +
                            contentType + "\n" +
                            "2" + "\n" +
                            nonce + "\n" +
                            timestamp + "\n" +
                            buildSignPath(request) + "\n" +
                            Base64.encodeToString(requestBody.toByteArray(Charset.defaultCharset()), Base64.NO_WRAP).trim()
                    , UserManager.user.appsecret)
                    .toByteArray(Charset.defaultCharset()), Base64.NO_WRAP)
        else ""
        // addHeader appends, so headers the request already carries under these names stay
        // alongside the new ones.
        request = request.newBuilder()
                .addHeader("device-id", LoggedIn.getDeviceId())
                .addHeader("access-token", if (UserManager.hasLocalUserData()) UserManager.user.access_token else "")
                .addHeader("platform", "2")
                .addHeader("origin", "0")
                .addHeader("outer-id", Settings.Secure.getString(Muying.instance.contentResolver,
                        Settings.Secure.ANDROID_ID)
                )
                .addHeader("Authorization", "GAIA ${if (UserManager.hasLocalUserData()) UserManager.user.appkey else ""}:${value.trim()}")
                .addHeader("nonce", nonce)
                .addHeader("version", "1.3.1")
                .addHeader("timestamp", timestamp.toString())
                .build()

        val response = chain.proceed(request)
        if (response.code() == 403) {
            // The response is closed before the throw so that its connection is released.
            response.close()
            UserManager.userLogout()
            throw TokenExpiredException()
        } else if (response.code() == 500) {
            response.close()
            throw ApiException("服务器开小差~")
        }
        return response
    }

}
