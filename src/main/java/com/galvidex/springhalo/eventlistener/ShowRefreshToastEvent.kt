package com.galvidex.springhalo.eventlistener

/**
 * 首页下拉刷新后更新吐司
 */
class ShowRefreshToastEvent(var number: Int = 0, var content: String = "", var useCache: Boolean = false)
