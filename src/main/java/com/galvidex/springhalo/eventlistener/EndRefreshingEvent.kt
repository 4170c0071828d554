package com.galvidex.springhalo.eventlistener

/**
 * 下拉刷新结束
 */
class EndRefreshingEvent
