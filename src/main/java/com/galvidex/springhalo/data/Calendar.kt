/*
 * Immutable record of a current day, nullable next and prev strings, and a list of day numbers.
 */
package com.galvidex.springhalo.data

data class Calendar(
        val currentDay: Int,
        val next: String?,
        val prev: String?,
        val routineDays: List<Int>
)
