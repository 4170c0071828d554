/*
 * Channel codes sent as the channel field. Feeds use positive codes, while other screens use
 * negative codes grouped in blocks, such as the -100s for the user's own profile tabs and the
 * -500s for routine screens.
 */
package com.galvidex.springhalo.queue

enum class LogChannel(val value: String) {
    RECOMMEND("1"),
    FOLLOW("2"),
    ACTIVITY("3"),
    /**
     * Negative codes start here. The values are fixed strings, so renaming a constant does not
     * change what is logged.
     */
    SEARCH("-1"),
    PUSH("-2"),
    EXP_SHARE("-3"),
    EXP_DETAIL("-4"),
    NOTIFIATION("-5"),

    INDEX("-6"),
    USER_COMPLETION("-7"),

    /**用户主页*/
    USER_EXP_TAB("-100"),
    USER_LIKED_TAB("-101"),
    USER_FAV_TAB("-102"),
    USER_ACTIVITY_TAB("-103"),

    /**他人主页*/
    OTHER_USER_EXP_TAB("-110"),
    OTHER_USER_LIKED_TAB("-111"),

    /**活动*/
    ACTIVITY_INDEX("-200"),
    ACTIVITY_MY_POST("-201"),
    ACTIVITY_SHARE("-202"),
    ACTIVITY_MY_POST_SHARE("-203"),
    /**开屏页*/
    SPLASH("-300"),
    /**体验馆（常规活动）*/
    ROUTINE_DETAIL("-500"),
    ROUTINE_NEWEST("-501"),
    ROUTINE_BEST("-502"),
    ROUTINE_MY_RESULT("-503"),
    ROUTINE_RANKING("-504"),
    ROUTINE_DETIAL_SHARE("-505"),
    ROUTINE_ALL_GUIDE_VDIEO("-506"),
    /**才艺组组队*/
    TALENT_GROUP("-600"),
    TALENT_GROUP_REVIEW("-601"),
    TALENT_GROUP_REVIEW_VIDEO("-602");
}
