package com.galvidex.springhalo.data

import java.io.Serializable

/**
 * JS回调分享需要的数据对象
 */
data class JsShareObject(
    var url: String = "",//需要分享的url
    var coverUrl: String = "",//封面url
    var shareTitle: String = "",//分享标题
    var miniProgramPath: String = "",//小程序路径
    var itemType: String = "3",//默认类型为 “3”
    var itemId: String = "",//iid
    var channel: String = "",//需要分享的渠道
    var shareContent: String = "",//分享的文字内容
    var shareType: String = "",//分享的类型
    var tracker: String = ""//tracker
) : Serializable
