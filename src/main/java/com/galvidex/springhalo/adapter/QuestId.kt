/*
 * Names integer quest ids with constants.
 */
package com.galvidex.springhalo.adapter

enum class QuestId(val value: Int) {
    UNKNOWN_ID(-1),

    FIRST_PUBLISH(2),
    FIRST_COMPLETE_INFO(3),

    FOLLOW_USER(4),

    VIEW_POST_CONTENT(8),
    PUBLISH_VIDEO_POST(9),
    PUBLISH_RICH_TEXT_POST(10),
    PUBLISH_ROUTINE_POST(11),
    ADD_COMMENT(12),
    SHARE_CONTENT(13),
    LIKE_CONTENT(14),
    FAV_CONTENT(15);

    companion object {
        /**
         * Scans all values linearly, so any unmatched id such as 5 yields UNKNOWN_ID instead of
         * null.
         */
        @JvmStatic
        fun creator(questId: Int): QuestId = values().find { it.value == questId } ?: UNKNOWN_ID
    }
}
