package com.galvidex.springhalo.data

/**
 * @description :活动查询返回的数据
 */
data class ActQueryData(
    var size: Int,
    var offset: Int,
    var documents: MutableList<ActivityEvent>
)
