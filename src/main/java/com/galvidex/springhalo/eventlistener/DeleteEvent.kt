package com.galvidex.springhalo.eventlistener

/**
 * 体验文档删除之后发出的消息
 */
class DeleteEvent(var id: String, var position: Int)
