package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.data.SocialActionResult

/**
 * description: 点赞文档之后，发出在主列表进行取消点赞的内容
 */
class LikeContentEvent(
    var documentId: String,
    var isLiked: Boolean,
    var isComment: Boolean = false,
    var useLocalStatus: Boolean = false,
    var result: SocialActionResult? = null
)
