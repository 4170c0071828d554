/*
 * Login result for Gson: newUser is read from the JSON key isNewUser, and isGuest defaults to
 * true.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

data class LoginUser(
    @SerializedName("isNewUser")
    var newUser: Boolean = false,
    var user: User,
    var tracker: String = "",
    var isGuest: Boolean = true
)
