package com.galvidex.springhalo.data

/**
 * 启动页
 */
data class SplashData(

    /**
     * 广告返回
     */
    var advertisement: Splash?,

    var tracker: String = ""
)
