// Stand-in for the Aliyun player's IPlayer listener interfaces (see PlaybackClock.kt).
package com.aliyun.player

import com.aliyun.player.bean.InfoBean

interface IPlayer {
    interface OnInfoListener {
        fun onInfo(infoBean: InfoBean?)
    }

    interface OnRenderingStartListener {
        fun onVideoRenderingStart()
        fun onAudioRenderingStart()
        fun onSubtitleRenderingStart()
    }

    interface OnCompletionListener {
        fun onCompletion()
    }

    interface OnPreparedListener {
        fun onPrepared()
    }
}
