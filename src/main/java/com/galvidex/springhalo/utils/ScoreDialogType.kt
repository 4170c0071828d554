/*
 * Lists the score alert dialog kinds, each carrying a fixed integer code from 10 to 19.
 */
package com.galvidex.springhalo.utils

enum class ScoreDialogType(val value: Int = 0) {
    POST_CONTENT(10),
    ADD_COMMENT(11),
    SIGN_IN(12),
    REGISTER(13),
    HELP_FRIEND(14),
    REGISTER_AND_HELP_FRIEND(15),
    COMMERCIAL_AD(16),
    USER_VIEW_TIME(17),
    USER_SCORE_EXCHANGE(18),
    USER_PRAISED_NUMBER(19);
}
