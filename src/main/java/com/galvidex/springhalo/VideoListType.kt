/*
 * Numbers the kinds of video lists. The video activity compares its listType against these values,
 * for example INDEX_RECOMMEND_POOL.
 */
package com.galvidex.springhalo

enum class VideoListType(val value: Int) {
    OTHER(0),
    INDEX_EXPERIENCE(1),
    USER_CENTER_LIKE(2),
    USER_CENTER_FAV(3),
    INDEX_FOLLOW(4),
    ROUTINE_BEST(5),
    ROUTINE_LATEST(6),
    ROUTINE_RESULT(7),
    INDEX_RECOMMEND_POOL(8)
}
