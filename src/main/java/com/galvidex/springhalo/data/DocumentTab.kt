/*
 * Pairs a list of feeds with a separate count, starting empty and zero.
 */
package com.galvidex.springhalo.data

data class DocumentTab (
    var feeds: List<Feed> = ArrayList(),
    var num: Int = 0
)
