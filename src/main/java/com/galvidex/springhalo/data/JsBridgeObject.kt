package com.galvidex.springhalo.data

/**
 * Strings must be passed, even as null; Int flags default to 0.
 */
data class JsBridgeObject(
    var id: String?,//页面id
    var title: String?,//title
    var url: String?,//需要跳转的页面url
    var fullScreen: Int = 0,//是否全屏展示（沉浸式）
    var phaseId: String?,//phase id
    var hideActionBar: Int = 0,//隐藏标题栏
    var enableSlideBack: Int = 0,//滑动返回
)
