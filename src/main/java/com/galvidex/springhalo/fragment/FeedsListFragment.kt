package com.galvidex.springhalo.fragment

/**
 * 是否显示按钮
 */

const val IS_SHOW_BTN = "button_show"
