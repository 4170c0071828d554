// Stand-in for the Aliyun VOD player's MediaPlayer types (see AliVcMediaPlayer.kt): scaling mode and listeners.
package com.alivc.player

interface MediaPlayer {
    enum class VideoScalingMode { VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING }

    fun interface MediaPlayerStoppedListener {
        fun onStopped()
    }

    fun interface MediaPlayerPreparedListener {
        fun onPrepared()
    }

    fun interface MediaPlayerCompletedListener {
        fun onCompleted()
    }

    fun interface MediaPlayerPcmDataListener {
        fun onPcmData(data: ByteArray, size: Int)
    }
}
