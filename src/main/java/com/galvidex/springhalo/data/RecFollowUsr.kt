/*
 * Holds a list of RecUser feeds, with size and offset counters both defaulting to zero.
 */
package com.galvidex.springhalo.data

data class RecFollowUsr(
    var feeds: List<RecUser>,
    var size: Int = 0,
    var offset: Int = 0
)
