/*
 * Mutable Serializable record of string fields plus four integers that default to zero when the
 * constructor omits them.
 */
package com.galvidex.springhalo.data

import java.io.Serializable

data class RoutineUser(
    var id: String,
    var avatar: String,
    var city: String,
    var nickName: String,
    var province: String,
    var rank: Int = 0,
    var relation: Int = 0,
    var shareId: String,
    var signature: String,
    var totalDays: Int = 0,
    var type: Int = 0
) : Serializable
