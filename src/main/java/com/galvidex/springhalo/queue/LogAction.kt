package com.galvidex.springhalo.queue

/**
 * 行为。
 * LOGIN：登录后上报
 * LOGOUT：登出时上报
 *
 * IMP: Impression-曝光
 * CLK: Click-点击
 * PAUSE: PAUSE-暂停（视频）
 * READ: 读完（视频）
 * ENJOY: 喜欢/
 * CANCEL_ENJOY: 取消喜欢
 * BOOKMARK: 收藏
 * CANCEL_BOOKMARK: 取消收藏
 * SHARE: 分享
 * COMMENT: 评论
 * REPORT: 举报
 * DISLIKE: 不感兴趣
 * [CLK_CONTROL] CLK_CONTROL: 控件点击事件
 * [FOCUS_OFF] FOCUS_OFF: 控件选中事件
 */
enum class LogAction(val value: String) {
    /**
     * value is sent as the action field. Only IMP is batched, and every other action is posted at
     * once.
     */
    LOGIN("login"),
    LOGOUT("logout"),
    IMP("imp"),
    CLK("clk"),
    PAUSE("pause"),
    READ("read"),
    ENJOY("enjoy"),
    CANCEL_ENJOY("cancelEnjoy"),
    BOOKMARK("bookmark"),
    CANCEL_BOOKMARK("cancelBookmark"),
    SHARE("share"),
    COMMENT("comment"),
    REPORT("report"),
    DISLIKE("dislike"),
    CLK_CONTROL("clkControl"),
    FOCUS_OFF("focusOff");

}
