/*
 * Maps each message category to the string key kept in value.
 */
package com.galvidex.springhalo.presenter

enum class MessageType(val value: String) {
    // 关注
    MSG_FOLLOWERS("followers"),
    // 系统消息
    MSG_SYSTEM("system"),
    // 通知消息
    MSG_NOTICE("notice"),
    // 交互消息
    MSG_INTERACTION("interaction"),
    // 关注推荐
    MSG_FOLLOW_RECOMMEND("follow_recommend")
}
