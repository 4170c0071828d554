/*
 * Holds the full detail of one routine as read-only values: host, summaries, full texts,
 * recorders, videos, counts, status and share link.
 */
package com.galvidex.springhalo.data

import java.io.Serializable

/**
 * Java serialization of an instance also writes every nested Cover, RoutineUser, Recorder and
 * RoutineVideo, so each must be serializable or writing fails.
 */
data class RoutineDetailInfo(
    val id: String,
    val background: Cover?,
    val user: RoutineUser,
    val hostIntro: String?,
    val hasRecord: Int,
    val introSummary : String,
    val requirementSummary : String,
    val ruleSummary : String,
    val title : String,
    val intro: String,
    val requirement: String,
    val rule: String,
    val recorders: List<Recorder>,
    val cover: Cover?,
    val rewardPic: Cover?,
    val routineUserNum: Int,
    val routineVideoNum: Int,
    val routineVideos: List<RoutineVideo>,
    val status: Int,
    val tracker: String,
    val shareUrl: String
): Serializable
