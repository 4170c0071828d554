package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @description :活动数据实体类
 */
data class ActivityEvent(
    var id: String,
    var cover: Cover?,
    var link: String,
    var title: String,
    var description: String = "",
    var startTime: Long = 0,
    var endTime: Long = 0,
    @SerializedName("participate")
    var isParticipate: Boolean = false,
    var listTraceId: String = "",
    var channel: String = "",
    var tracker: String = "",
    var activityEnd: Boolean = false,
    var hasValidDoc: Boolean = false,
) : Serializable
