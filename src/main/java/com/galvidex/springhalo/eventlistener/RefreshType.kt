/*
 * Refresh targets, each paired with the string held in value.
 */
package com.galvidex.springhalo.eventlistener

/**
 * description: 刷新类型
 */
enum class RefreshType(val value:String){
    HOME_TAB("home_tab"),
    ROUTINE("routine"),
    MESSAGE_TAB("message_tab"),
    USER_TAB("user_tab"),
    ALL_TAB("ALL_TAB"),
}
