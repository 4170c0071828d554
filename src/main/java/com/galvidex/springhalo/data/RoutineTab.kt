package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

// 一级标签分类
data class RoutineTab(
    val num: Int,               //动态总数
    @SerializedName("routines")
    val labels: MutableList<RoutineLabel> = mutableListOf()       //分类标签列表
)
