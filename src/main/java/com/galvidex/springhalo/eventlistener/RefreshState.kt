package com.galvidex.springhalo.eventlistener

/**
 * 当前刷新框架的状态
 */
enum class RefreshState(v: Int) {

    /**
     * 开始刷新了
     */
    REFRESHING(0),

    /**
     * 刷新完毕了
     */
    REFRESH_COMPLETE(1),

    /**
     * 开始加载了
     */
    LOADING_MORE(2),

    /**
     * 加载完毕了
     */
    LOADING_MORE_COMPLETE(3),

    /**
     * 加载完毕 没有更多内容了
     */
    NO_MORE_DATA(4),
}
