/*
 * Mutable routine summary whose title and user count default to empty and zero; Gson reads the
 * cover field from the JSON key "cover".
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

data class RoutineEntrance(
    var id: String,
    var title: String = "",
    @SerializedName("cover")
    var cover: Cover?,
    var routineUserNum: Int = 0,
    var background: Cover?,
    var recorders: List<RoutineUser>
)
