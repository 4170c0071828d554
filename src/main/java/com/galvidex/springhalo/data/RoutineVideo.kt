/*
 * Serializable record where every field except user has a default, so only user must be passed.
 */
package com.galvidex.springhalo.data

import java.io.Serializable

data class RoutineVideo(
    var cover: Cover? = null,
    var id: String = "",
    var title: String = "",
    var url: String = "",
    var user: User,
    var type: Int = 0
) : Serializable
