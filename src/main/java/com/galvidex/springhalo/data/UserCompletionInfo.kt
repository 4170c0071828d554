package com.galvidex.springhalo.data

import java.io.Serializable

/**
 * 补全个人信息
 */
data class UserCompletionInfo(
    var id: String = "",
    var nickName: String = "",
    var role: Int = 1,
    var stages: String = "",
    var dueDate: Int = 0, //	预产期
    var babies: MutableList<BabyInfo>? = mutableListOf(),
    var isProfileComplete: Boolean = false,
    var tracker: String? = ""
) : Serializable
