/*
 * A page of messages: size and offset default to zero, and the message list has no default.
 */
package com.galvidex.springhalo.data

data class MsgData(
    var size: Int = 0,
    var offset: Int = 0,
    var message: List<Message>
)
