/*
 * Holds the fields of one notification as mutable strings, each defaulting to empty, so it can be
 * built without arguments.
 */
package com.galvidex.springhalo.data

data class NotificationData (
    var _ALIYUN_NOTIFICATION_ID_ : String = "",
    var id: String = "",
    var itemId: String = "",
    var url: String = "",
    var page: String = "",
    var targetId: String = "",
    var targetType: String = "",
    var type: String = "",
    var data: String = ""
)
