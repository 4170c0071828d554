/*
 * Signals that a comment is being sent, then that it succeeded or failed.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.mvp.BaseView

interface SendCommentView : BaseView{
    fun sendCommentSuccess()
    fun sendCommentFail()
    fun commentSending()
}
