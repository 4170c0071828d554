package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.IndexTabId

/**
 * 首页切换到指定标签
 */
class IndexExpSwitch constructor(var tabId: IndexTabId)
