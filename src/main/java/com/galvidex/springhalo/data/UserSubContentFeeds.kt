/*
 * Groups videoTab and picTab under one shared offset, size and tracker string.
 */
package com.galvidex.springhalo.data

data class UserSubContentFeeds(
        val videoTab: DocumentTab,
        val offset: Int,
        val picTab: DocumentTab,
        val size: Int,
        val tracker: String
)
