/*
 * Event holding isVideo and isRoutine flags, both false by default, which toString prints.
 */
package com.galvidex.springhalo.eventlistener

/**
 * description: 显示发布界面
 */
class PostContent(var isVideo: Boolean = false, var isRoutine: Boolean = false) {
    override fun toString(): String {
        return "PostContent(isVideo=$isVideo, isRoutine=$isRoutine)"
    }
}
