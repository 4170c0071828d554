/*
 * Holds a page of feeds with its offset and size; feeds defaults to an empty list and num to zero.
 */
package com.galvidex.springhalo.data

data class UserSubActivityFeeds(
        val feeds: List<Feed> = mutableListOf(),
        val offset: Int,
        val size: Int,
        var num: Int = 0,
        val tracker: String
)
