package com.galvidex.springhalo.eventlistener

/**
 * 回到首页
 */
class GoHomeEvent(  var msg: String = "",
                    var needQuit: Boolean = false,
                    var switchToTabId: HomeTabId = HomeTabId.INDEX,
                    var refresh: Boolean = false,
                    var isGuest: Boolean = false)
