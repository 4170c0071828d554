/*
 * Serializable profile record: avatar, names, location and signature strings, plus integer
 * relation and type codes.
 */
package com.galvidex.springhalo.data

import java.io.Serializable

data class Recorder(
    val avatar: String,
    val city: String,
    val id: String,
    val nickName: String,
    val province: String,
    val relation: Int,
    val signature: String,
    val type: Int
) : Serializable
