/*
 * Mutable holder pairing a tab ID with its RoutineLabel list and two paging flags.
 */
package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.data.RoutineLabel

class SubRoutineRefreshEvent(
    var tabId: String, // Tab ID
    var tabList: List<RoutineLabel>,
    var loadingMore: Boolean, // 是否为加载更多
    var noMoreData: Boolean // 是否无更多数据
)
