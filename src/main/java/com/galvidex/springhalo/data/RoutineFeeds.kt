package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

//分类标签下的动态
data class RoutineFeeds(
    @SerializedName("feeds")
    var routineList: MutableList<RoutineFeedInfo>, // 此标签动态列表
    var size: Int,                      // 动态数量
    var offset: Int                     // 偏移量
)
