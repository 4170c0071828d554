/*
 * Gson-parsed holder whose routineList is read from the JSON key routineEntrance.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

data class Routines(
    @SerializedName("routineEntrance")
    var routineList: List<RoutineEntrance>,
    var tracker: String
)
