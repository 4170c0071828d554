/*
 * Gson-mapped string record where four properties read JSON keys named differently from the
 * properties, and every field defaults to an empty string.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

/**
 * refreshToken is filled from the JSON key freshToken.
 */
data class Status(
    @SerializedName(value="accessToken")
    var access_token: String = "",
    @SerializedName(value="freshToken")
    var refreshToken: String = "",
    @SerializedName(value="userID")
    var userId: String = "",
    var role: String = "",
    var appKey:String = "",
    @SerializedName(value="deviceID")
    var deviceId:String = "",
    var platform:String = ""
)
