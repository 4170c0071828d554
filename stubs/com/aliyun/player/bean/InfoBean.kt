// Stand-in for the Aliyun player's InfoBean (see PlaybackClock.kt): one player event and its value.
package com.aliyun.player.bean

class InfoBean(val code: InfoCode, val extraValue: Long = 0)
