/*
 * Groups a document tab and a routine tab under one shared offset, size and tracker string.
 */
package com.galvidex.springhalo.data

data class UserSubFeeds(
        val documentTab: DocumentTab,
        val offset: Int,
        val routineTab: RoutineTab,
        val size: Int,
        val tracker: String
)
