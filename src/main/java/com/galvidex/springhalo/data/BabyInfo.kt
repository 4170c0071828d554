/*
 * Serializable record of gender, nickname and birth, all three reassignable.
 */
package com.galvidex.springhalo.data

import java.io.Serializable

data class BabyInfo(
        var gender: Int,
        var nickName: String,
        var birth: Int
) : Serializable
