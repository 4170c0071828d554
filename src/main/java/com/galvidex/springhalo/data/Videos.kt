/*
 * Holds a page of VideoExp items that Gson reads from the "video" key, along with offset and size.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

data class Videos (
    @SerializedName("video") var videos: List<VideoExp>,
    var offset: Int = 0,
    var size: Int = 0
)
