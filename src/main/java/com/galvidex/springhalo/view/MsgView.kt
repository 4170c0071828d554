/*
 * Replaces the shown message list or appends a further page of messages.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.Message
import com.galvidex.springhalo.mvp.BaseView

interface MsgView : BaseView {
    fun updateMsg(list: List<Message>)
    fun addMoreMessage(list: List<Message>)
}
