/*
 * Pairs an integer points value with a tracker string, defaulting to zero and empty.
 */
package com.galvidex.springhalo.data

data class UserViewReportResult(
    val points: Int = 0,
    val tracker: String = ""
)
