/*
 * Holds a list of Feed entries with size and offset counts; Gson maps the feeds field by its JSON
 * name.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

data class Feeds(
    @SerializedName("feeds")
    var feeds: List<Feed>,
    var size: Int,
    var offset: Int
)
