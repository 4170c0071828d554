package com.galvidex.springhalo.data

import java.util.HashMap

/**
 * 埋点传输 map 集合实体
 */
data class LogDataMap(
    var key: String,
    var data: HashMap<String, Any>,
): LogData()
