package com.galvidex.springhalo.eventlistener

// 用户信息更变
class UserInfoChangeEvent
