/*
 * Enumerates the kinds of hint, each tied to a fixed integer code that need not follow the order
 * of declaration.
 */
package com.galvidex.springhalo.utils

import kotlin.jvm.JvmStatic

enum class GuideType(val value: Int) {
    PUBLISH_POST(1),
    SIGN_IN(2),
    VIDEO_FOLLOW(3),
    VIDEO_WATCH_SCORE(11),
    ADD_COMMENT_SCORE(12),
    ARTICLE_FOLLOW(4),
    ARTICLE_COMMENT(5),
    ARTICLE_FIRST_SHOWN(6),
    ARTICLE_VIEW_MORE(7),
    VIDEO_REPEAT_PLAY_NEXT(13),
    COMPLETE_INFO(10);

    companion object {
        /**
         * Returns the constant whose code matches; an unknown code such as 8 throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun creator(value: Int): GuideType = requireNotNull(values().find { it.value == value }) { "not found GuideType with $value" }
    }
}
