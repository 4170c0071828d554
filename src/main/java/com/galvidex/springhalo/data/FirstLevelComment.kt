/*
 * Holds a list of Comment entries with a count, an offset and a size, which default to a new empty
 * list and zeros.
 */
package com.galvidex.springhalo.data

import java.util.ArrayList

data class FirstLevelComment(
    var comments: List<Comment> = ArrayList(),
    var commentNum: Int = 0,
    var offset: Int = 0,
    var size: Int = 0
)
