package com.galvidex.springhalo.eventlistener

/**
 * 回到列表顶部
 */
class BackToListTopEvent
