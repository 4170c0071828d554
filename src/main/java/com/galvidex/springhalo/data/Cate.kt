/*
 * Gson maps the JSON keys tagname and values onto name and tags.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

data class Cate(
        @SerializedName("tagname") var name: String,
        @SerializedName("values") var tags: MutableList<Tag>
)
