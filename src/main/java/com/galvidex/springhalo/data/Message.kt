/*
 * A message record linking a Feed document, comment text and a User; it starts unread.
 */
package com.galvidex.springhalo.data

data class Message(
    var messageType: Int = 0,
    var createTime: Long = 0,
    var document: Feed,
    var comment: String = "",
    var user: User,
    var isRead: Boolean = false
)
