/*
 * Maps the fixed string codes of the user tabs to constants, with a lookup from a code back to its
 * constant.
 */
package com.galvidex.springhalo

enum class UserTabId(val value: String) {
    USER_EXP("1"), USER_LIKE("2"), USER_FAV("3"), USER_ACTIVITY("4");

    companion object{
        @JvmStatic
        fun creator(value: String): UserTabId {
            for (entry in values()) {
                if (entry.value == value) {
                    return entry
                }
            }
            // Any code that matches no entry throws here; the lookup never returns null.
            throw IllegalArgumentException("not found UserTabId with $value")
        }
    }
}
