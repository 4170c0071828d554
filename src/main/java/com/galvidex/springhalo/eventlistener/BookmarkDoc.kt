package com.galvidex.springhalo.eventlistener

/**
 * 收藏成功之后发出
 */
class BookmarkDoc(var docid: String, var position: Int)
