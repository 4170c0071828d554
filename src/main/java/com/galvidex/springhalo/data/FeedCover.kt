/*
 * Pairs a cover image with its id, type and like state.
 */
package com.galvidex.springhalo.data

data class FeedCover(
    var id: String,
    var cover: Cover?,
    var enjoyedNum: Int = 0,//点赞数
    var type: Int,
    var enjoyed: Boolean = false   // 是否已点赞
)
