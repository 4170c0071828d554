package com.galvidex.springhalo.fragment

/**
 * 红点通知
 */
data class RedDot(var type: String?)
