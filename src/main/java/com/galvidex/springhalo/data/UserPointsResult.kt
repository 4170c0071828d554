package com.galvidex.springhalo.data

// UserPointsResult 成长值数据
data class UserPointsResult(
    var remainPoints: Int = 0,
    var totalPoints: Int = 0,
    var tracker: String = "",
    var underwayPoints: Int = 0
)
