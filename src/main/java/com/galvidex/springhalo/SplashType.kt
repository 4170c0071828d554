package com.galvidex.springhalo

/**
 * Codes are explicit and skip 8 and 9, so persist value rather than ordinal.
 */
enum class SplashType(val value: Int) {
  VIDEO(1),//视频
  RICH_TEXT(2),//富文本
  ACTIVITY_EVENT(3),//集合活动
  TOPIC(4),//话题
  LINK(5),//链接
  NATIVE_LOGIC(6),//原生
  ROUTINE(7),
  USER_PROFILE(10),//用户页
}
