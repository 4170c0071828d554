package com.galvidex.springhalo.eventlistener

/**
 * 加载更多完成
 */
class EndLoadingMoreEvent
