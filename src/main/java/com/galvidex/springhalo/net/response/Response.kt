/*
 * Server reply envelope: a typed data payload with message, code and trace id.
 */
package com.galvidex.springhalo.net.response

import androidx.annotation.Keep

@Keep
class Response<T : Any> {
    lateinit var data: T
    var message = ""
    var code = 0
    var traceId = ""
}
