// Stand-in for the Aliyun player's InfoCode (see PlaybackClock.kt): the events the app handles.
package com.aliyun.player.bean

enum class InfoCode { AutoPlayStart, CurrentPosition, LoopingStart }
