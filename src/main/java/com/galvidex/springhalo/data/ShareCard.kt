package com.galvidex.springhalo.data

/**
 * 分享卡片发布信息
 */
data class ShareCard(

        /**
         * 分享图片
         */
        var shareImage: String = "",

        var tracker: String = ""

)
