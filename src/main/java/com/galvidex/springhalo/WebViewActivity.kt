package com.galvidex.springhalo

const val KEY_WEB_URL = "k_display_url"
const val KEY_WEB_VIEW_TITLE = "k_title"
const val KEY_FULL_SCREEN = "k_full_screen"
const val KEY_IS_ROUTINE_GUIDE = "k_is_routine_guide"
const val KEY_IS_RANKING = "k_is_ranking"

//js调用native桥
const val APP_BRIDGE = "android"

const val CHANGE_USER_INFO = "change_user_info"
const val ENABLE_SLIDE_BACK = "enable_slide_back"
const val SHOW_TITLE_BAR = "show_title_bar"
const val HIDE_ACTION_BAR = "hide_action_bar"
const val ENABLE_NEW_PAGE = "enable_new_page"
