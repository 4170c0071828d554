/*
 * Groups a mutable list of RoutineLabel entries with three integer values and a tracker string.
 */
package com.galvidex.springhalo.data

data class UserSubRoutineGroup(
    val offset: Int, val size: Int, val num: Int,
    val routines: MutableList<RoutineLabel> = arrayListOf(),
    val tracker: String
)
