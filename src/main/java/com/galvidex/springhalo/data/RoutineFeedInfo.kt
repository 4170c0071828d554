/*
 * Holds one feed entry mapped from JSON by Gson. The JSON key "comment" fills a first-level
 * comment, and both cover images may be null. The entry identifies itself through IRoutineType
 * with a fixed data type.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

/**
 * The like state, like count, bookmark flag, activity title and recommend time are var so they can
 * change in place after parsing. All other fields are read-only.
 */
data class RoutineFeedInfo(
    val channel: String,
    @SerializedName("comment")
    val comment: FirstLevelComment?,
    val cover: Cover?,                      // 封面图片
    val cover_gif: Cover?,                  // gif封面图片
    val createTime: Long,                   // 创建时间
    var enjoyed: Boolean,                   // 是否赞过
    var enjoyedNum: Int,                    // 赞的数目
    val id: String,                         // 动态id
    var isBookmarked: Int,                  // 是否被收藏
    val readNum: Int,                       // 已读数目
    val routineDays: Int,                   // 印记天数
    val shareId: String,                    // shareId
    val shareUrl: String,                   // shareUrl
    val title: String,                      // 动态标题
    val titlePrefix: String,                // 动态标题前缀
    val tracker: String,
    val type: Int,                          // 动态类型
    val status: Int,                        // 动态状态
    var activityTitle: String = "",         // 活动标签
    var recommendTime: Int = 0,             // 推荐时间
    val user: User                          // 用户对象
) : IRoutineType {
    /**
     * Returns the constant 2 for every instance, whatever its fields hold.
     */
    override fun getDataType(): Int {
        return 2
    }
}
