package com.galvidex.springhalo.data

/**
 * 社交互动结果
 */
data class SocialActionResult(

        /**
         * 希望加的分
         */
        var points: Int = 0,
        /**
         * 是否执行成功
         */
        var result: Int = 0,

        var tracker: String = ""

)
