/*
 * Gson fills cateName from the JSON key tagName, and it may be null.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

data class Tag(
    var id: String,
    var name: String,
    @SerializedName(value = "tagName")
    var cateName: String?
)
