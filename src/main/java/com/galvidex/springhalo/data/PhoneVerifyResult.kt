/*
 * Phone verification result; only token may be null, and every other field is non-null.
 */
package com.galvidex.springhalo.data

data class PhoneVerifyResult(
    var code: String = "",
    var msg: String = "",
    var token: String? = "",
    var requestCode: Int = 0,
    var vendorName: String = ""
)
