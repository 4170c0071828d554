package com.galvidex.springhalo.utils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Request
import okio.Buffer

/**
 * Request signing: HMAC-SHA1 of the string to sign, keyed by the user's app secret.
 */
object Sec {

    /** The HMAC-SHA1 of [data] keyed by [key], as lower-case hex. */
    @JvmStatic
    fun hmacSha1(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1"))
        return mac.doFinal(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    /** The request body as UTF-8 text, or null when the request has none. */
    @JvmStatic
    fun bodyToString(request: Request): String? {
        val body = request.body() ?: return null
        val buffer = Buffer()
        body.writeTo(buffer)
        return buffer.readUtf8()
    }
}
