/*
 * Holds one feed item built from JSON by Gson: the cover, user and feedCover keys map to their
 * fields by name, and both flag fields are read through BooleanTypeAdapter. As an IFeedType it
 * exposes dataType, which lets callers tell item kinds apart.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.galvidex.springhalo.net.adapter.BooleanTypeAdapter

data class Feed(
    var id: String,
    var title: String = "",
    @SerializedName("cover")
    var cover: Cover?,
    @SerializedName("user")
    var user: User,
    var type: Int = 0,
    @JsonAdapter(BooleanTypeAdapter::class)
    var enjoyed: Boolean = false,
    @JsonAdapter(BooleanTypeAdapter::class)
    var isBookmarked: Boolean = false,
    var enjoyedNum: Int = 0,
    var description: String = "",
    var link: String = "",
    var participate: Boolean = false,
    var isDraft: Boolean = false,
    var channel: String = "",
    var listTraceId: String = "",
    var tracker: String = "",
    var cover_gif: Cover? = null,
    var readNum: Int = 0,
    var isSendLog: Boolean = false,
    @SerializedName("feedCover")
    var activityFeed: ActivityFeedCover? = null,
    var activityTitle: String = "",
    var recommendTime: Int = 0,
    var category: String = "",
    var points: Int = 0
) : IFeedType {

    /**
     * A type of 0 is reported as 1 and any other value passes through unchanged, so type 0 gives 1
     * and type 3 gives 3.
     */
    override val dataType: Int
        get() = if (type == 0) 1 else type  //数据类型
}
