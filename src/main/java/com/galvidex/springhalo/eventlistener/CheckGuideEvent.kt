package com.galvidex.springhalo.eventlistener

/**
 * 发布成功之后检查是否展示新手引导
 */
class CheckGuideEvent
