package com.galvidex.springhalo.eventlistener

/**
 * 刷新推荐列表
 */
class RefreshExperienceRecommendEvent
