/*
 * Converts a numeric timestamp string into TimeUtils' friendly text relative to now, treating
 * fewer than 13 characters as seconds.
 */
package com.galvidex.springhalo.utils

import com.blankj.utilcode.util.TimeUtils

class ContentFormat {
    companion object {
        fun getFormatDateContent(date: String): String {
            // Non-numeric input makes toLong throw.
            val t = date.toLong()
            return TimeUtils.getFriendlyTimeSpanByNow(if (date.length < 13) t * 1000 else t)
        }
    }
}
