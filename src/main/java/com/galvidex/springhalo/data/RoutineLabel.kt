package com.galvidex.springhalo.data

//分类标签
data class RoutineLabel(
    val id: Int,                                    // 标签id
    val num: Int,                                   // 标签下的数量
    val title: String,                              // 显示的标签名称
    val feeds: MutableList<RoutineFeedInfo> = mutableListOf()   // 此标签下动态列表
)
