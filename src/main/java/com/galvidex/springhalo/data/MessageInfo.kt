/*
 * Message counts per category, plus a type code and a tracker string; the numbers default to zero.
 */
package com.galvidex.springhalo.data

data class MessageInfo(
    var followRecommend: Int = 0,
    var followers: Int = 0,
    var messageTotal: Int = 0,
    var praiseAndCollect: Int = 0,
    var system: Int = 0,
    var type: Int = 0,
    var tracker: String = ""
)
