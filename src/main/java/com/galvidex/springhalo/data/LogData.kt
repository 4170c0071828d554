package com.galvidex.springhalo.data

import java.util.UUID

/**
 * 埋点上传日志的实体
 */
open class LogData(
    var id: String = UUID.randomUUID().toString(),
)
