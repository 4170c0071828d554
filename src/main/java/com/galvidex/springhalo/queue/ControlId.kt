/*
 * Names the UI controls seen in event logs. Each constant carries the string id that is sent as
 * controlId in a log entry's content, so changing a value changes what gets logged.
 */
package com.galvidex.springhalo.queue

enum class ControlId(val value: String) {

    BTN_ACT_JOIN("btn_act_join"),
    BTN_ACT_CHECKRULE("btn_act_checkRule"),
    BTN_ACT_CHECKMYRESULT("btn_act_checkMyResult"),

    /**
     * Shares its string with BTN_ACT_JOIN, so the logged controlId alone cannot tell the two
     * apart.
     */
    BTN_ACT_JOIN_SHARE("btn_act_join"),

    BTN_ROUTINE_DETAIL_JOIN("btn_routine_join"),
    BTN_ROUTINE_CHECK_RULE("btn_routine_checkRule"),
    BTN_ROUTINE_CHECK_MY_RESULT("btn_routine_checkMyResult"),

    /**
     * Uses the same string as BTN_ROUTINE_DETAIL_JOIN, so the two log identically.
     */
    BTN_ROUTINE_RESULT_JOIN("btn_routine_join"),

    BTN_ROUTINE_TEACH_ALL("btn_routine_teachAll"),

    BTN_ROUTINE_RANK("btn_routine_rank"),

    BTN_ROUTINE_DETAIL_COMMENT("btn_routine_comment"),

    TAB_ROUTINE_NEW("tab_routine_new"),
    TAB_ROUTINE_BEST("tab_routine_best"),

    AWARD_CONTROL("pic_routine_diploma"),
    TAB_ROUTINE_TEACH("tab_routine_teach"),
    TAB_ROUTINE_ALL_VIDEO_COMMENT("tab_routine_comment"),

    TEXT_INSERT_NAME("text_insert_name"),
    BTN_SELECT_STATUS("btn_select_status"),
    BTN_SELECT_STAGE("btn_select_stage"),
    BTN_SELECT_EDC("btn_select_EDC"),
    BTN_SAVE_BABY("btn_save_baby"),
    BTN_ADD_BABY("btn_add_baby"),
    BTN_COMPLETE_INFORMATION("btn_complete_Information"),
}
