/*
 * Region entry with integer id, pid and level; only name has a default, the empty string.
 */
package com.galvidex.springhalo.data

data class Region(
    var id: Int,
    var name: String = "",
    var pid: Int,
    var level: Int
)
