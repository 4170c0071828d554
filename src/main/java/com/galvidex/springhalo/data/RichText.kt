/*
 * Holds a RichTextExp that Gson reads from the JSON key richtext, plus a tracker string.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

data class RichText(
    @SerializedName("richtext")
    var richText: RichTextExp,
    var tracker: String = ""
)
