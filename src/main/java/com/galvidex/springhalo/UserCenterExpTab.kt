/*
 * Maps each user-center experience tab to its string id, from "8" to "17".
 */
package com.galvidex.springhalo

import kotlin.jvm.JvmStatic

/**
 * "我的经验页面"每个 tab 对应的 id.
 */
enum class UserCenterExpTab(val value: String) {
    USER_SUB_ROUTINE_TAB("8"),
    USER_SUB_ACTIVITY_TAB("9"),
    USER_RECOMMEND_EXP_TAB("10"),
    USER_RECOMMEND_ROUTINE_TAB("11"),
    USER_VIDEO_EXP_TAB("12"),
    USER_RICH_TEXT_EXP_TAB("13"),
    USER_FAV_EXP_TAB("14"),
    USER_FAV_ROUTINE_TAB("15"),
    USER_LIKED_EXP_TAB("16"),
    USER_LIKED_ROUTINE_TAB("17");

    companion object {
        /**
         * Java callers can call UserCenterExpTab.creator without going through Companion.
         */
        @JvmStatic
        fun creator(value: String): UserCenterExpTab {
            // Linear scan over the constants; for example "12" returns USER_VIDEO_EXP_TAB.
            for (expTab in values()) {
                if (expTab.value == value) {
                    return expTab
                }
            }
            // An unmatched id such as "7" throws instead of returning null.
            throw IllegalArgumentException("not found UserTabId with $value")
        }
    }
}
