/*
 * Stores a draft keyed by a local id, bundling text, media references and optional event links.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only localId lacks a default, so it must always be supplied; Serializable allows Java
 * serialization, and Gson maps activityEvent to the JSON key "activity".
 */
data class Draft (
    var localId: String,
    var title: String = "",
    var des: String = "",
    var imageItemList: List<ImageTextItem> = ArrayList(),
    var videoLocalAddress: String = "",
    var coverUri: String = "",
    @SerializedName("activity")
    var activityEvent: ActivityEvent? = null,
    var routineEvent: RoutineEvent? = null,
    var timestamp: Long = 0L,
    var type: Int = 1,
    var isValid: Boolean = false
): Serializable
