package com.galvidex.springhalo.eventlistener

/**
 * 取消收藏之后发出
 */
class CanceledBookmarkDoc(var docid: String, var position: Int)
