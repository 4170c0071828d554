package com.galvidex.springhalo.eventlistener

// 用户积分变更
class UserScoreChangeEvent
