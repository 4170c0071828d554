/*
 * Holds one splash entry in mutable fields.
 */
package com.galvidex.springhalo.data

/**
 * Callers must pass cover and type, since neither has a default.
 */
data class Splash(

    var cover: Cover?,

    var url: String = "",

    var title: String = "",

    var status: Int = 0,

    var id: Int = 0,

    var type: Int,

    var activityId: String = "",

    var relateId: String = "",

    var tracker: String = ""
)
