/*
 * Holds one video post with its author, topics, counters, bookmark and like flags, share data and
 * optional routine details, as filled from JSON by Gson.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

/**
 * Three properties take other JSON keys: bookmarkedNum, url and activity, while the videoId
 * annotation just repeats the property's own name.
 */
data class VideoExp(
	var id: String,
	var user: User,
	var title: String,
	var topics: List<Topic>,
	var createTime: Long,
	@SerializedName("bookmarkedNum")
	var bookmarkNum: Int,
	var commentNum: Int,
	var description: String = "",
	@SerializedName("videoId")
	var videoId: String,
	@SerializedName("url")
	var videoUrl: String = "",
	var cover: Cover?,
	var isBookmarked: Boolean = false,
	var shareUrl: String = "",
	var shareNum: Int = 0,
	var enjoyed: Boolean = false,
	var enjoyedNum: Int,
	var channel: String = "",
	var listTraceId: String = "",
	var tracker: String = "",
	var shareId: String = "",
	@SerializedName("activity")
	var activityEvent: ActivityEvent? = null,
	var routineDays: Int = 0,
	var routineDetail: RoutineDetailInfo? = null,
	var status: Int = 0,
)
