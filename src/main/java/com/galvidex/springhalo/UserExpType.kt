/*
 * Categories of user content, each paired with an integer code.
 */
package com.galvidex.springhalo

enum class UserExpType(val value:Int) {
    ROUTINE(1),EXPERIENCE(2),TOPIC_AND_ACTIVITY(3),USER_FAV(4),USER_LIKED(5),USER_PICKED_BEST(6)
}
