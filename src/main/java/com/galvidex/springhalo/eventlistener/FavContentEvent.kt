package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.data.SocialActionResult

/**
 * description: 收藏内容之后，到收藏列表里面广播消息
 */
class FavContentEvent(
    var documentId: String,
    var isFav: Boolean,
    var result: SocialActionResult? = null
)
