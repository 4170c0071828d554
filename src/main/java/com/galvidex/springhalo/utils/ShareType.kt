/*
 * Lists share kinds, each tied to a string code; creator maps a code back to its constant.
 */
package com.galvidex.springhalo.utils

enum class ShareType(@JvmField val value: String) {
    TALENT_GROUP_VIDEO("1"),
    ACTIVITY_HOME_PAGE("2"),
    ACTIVITY_USER_INFO("3"),
    ROUTINE_LIZI_EVENT("4");

    companion object {
        @JvmStatic
        fun creator(value: String): ShareType {
            // Linear search; for example creator("2") returns ACTIVITY_HOME_PAGE, and an unknown
            // code throws IllegalArgumentException.
            return values().find {
                it.getValue() == value
            } ?: throw IllegalArgumentException("not found ShareType with $value")
        }
    }

    fun getValue(): String {
        return value
    }
}
