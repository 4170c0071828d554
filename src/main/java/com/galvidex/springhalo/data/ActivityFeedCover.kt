/*
 * Holds a cover image's URL together with its width and height.
 */
package com.galvidex.springhalo.data

data class ActivityFeedCover(
    var width: Int,
    var url: String,
    var height: Int
)
