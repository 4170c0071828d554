package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

/**
 * @description :活动数据实体
 */
data class ActivityData(
    @SerializedName("activity")
    var activityEvent: ActivityEvent? = null
)
