/*
 * Describes one quest; hasDone and type are plain Ints that default to zero.
 */
package com.galvidex.springhalo.data

data class QuestInfo(
    var id: Int = 0,
    var name: String = "",
    var description: String = "",
    var points: Int = 0,
    var hasDone: Int = 0,
    var type: Int = 0
)
