package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

/**
 * @description :活动数据实体类
 */
data class ActList(
    @SerializedName("feeds")
    var activityEvents: MutableList<ActivityEvent> = arrayListOf(),
    @SerializedName("activities")
    var activitiesUser: MutableList<ActivityEvent> = arrayListOf(),
    var offset: Int = 0,
    var size: Int = 0
)
