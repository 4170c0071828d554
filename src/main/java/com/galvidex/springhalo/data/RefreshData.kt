package com.galvidex.springhalo.data

/**
 *  @Desc: token刷新实体
 */
data class RefreshData (
    var token: String = "",
    var refreshToken: String = ""
)
