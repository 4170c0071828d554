package com.galvidex.springhalo.eventlistener

/**
 *设置底部标签和最新版本的提示
 */
class ResetTotalUnReadCount(var number: Int = 0, var directReset: Boolean = false)
