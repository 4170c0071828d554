/*
 * Holds one video's cover link, duration, status text, title and id.
 */
package com.galvidex.springhalo.data

data class VideoInfo(
	var coverURL: String,
	var duration: Double,
	var status: String,
	var title: String,
	var videoId: String,
)
