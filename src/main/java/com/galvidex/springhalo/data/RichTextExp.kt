/*
 * Holds one rich-text entry with its author, topics, counters, flags and content blocks, as a
 * record that Gson maps from JSON.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

/**
 * SerializedName sets the JSON key for three properties: bookmarkNum reads "bookmarkedNum",
 * activityEvent reads "activity", and content keeps its own name.
 */
data class RichTextExp(
    var id: String, var user: User,
    var title: String, var topics: List<Topic>,
    var type: Int = 0,
    var description: String = "",
    var createTime: Long = 0L,
    var enjoyedNum: Int = 0,
    @SerializedName("bookmarkedNum") var bookmarkNum: Int = 0,
    var commentNum: Int = 0,
    var shareNum: Int = 0,
    var isBookmarked: Boolean = false,
    @SerializedName("content") var content: List<RichTextContent>,
    var enjoyed: Boolean = false,
    var shareUrl: String = "",
    var channel: String = "",
    var listTraceId: String = "",
    var tracker: String = "",
    var shareId: String = "",
    @SerializedName("activity") var activityEvent: ActivityEvent? = null,
    var status: Int = 0,
    var cover: Cover?
)
