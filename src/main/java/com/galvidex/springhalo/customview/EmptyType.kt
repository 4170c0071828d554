/*
 * Names the eight cover states setCoverType handles, each with an Int code from 0 to 7.
 */
package com.galvidex.springhalo.customview

enum class EmptyType(val value: Int) {
    NO_NET(0),
    NO_DATA_FOUND(1),
    SERVER_ERROR(2),
    NO_ROUTINE_DATA(3),
    NO_FAV_DATA(4),
    NO_ACTIVITY_DATA(5),
    NO_LIKED_DATA(6),
    NO_EXP_DATA(7)
}
