// Stand-in for the Aliyun short-video editor's AlivcEditInputParam (not served): how to import and edit.
package com.aliyun.svideo.editor.bean

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality

class AlivcEditInputParam private constructor(
    val ratio: Int, val scaleMode: VideoDisplayMode?, val videoQuality: VideoQuality?,
    val frameRate: Int, val gop: Int, val bitrate: Int
) {
    class Builder {
        private var ratio = 0
        private var scaleMode: VideoDisplayMode? = null
        private var videoQuality: VideoQuality? = null
        private var frameRate = 0
        private var gop = 0
        private var bitrate = 0

        fun setRatio(ratio: Int) = apply { this.ratio = ratio }
        fun setScaleMode(mode: VideoDisplayMode) = apply { scaleMode = mode }
        fun setVideoQuality(quality: VideoQuality) = apply { videoQuality = quality }
        fun setFrameRate(fps: Int) = apply { frameRate = fps }
        fun setGop(gop: Int) = apply { this.gop = gop }
        fun setBitrate(bitrate: Int) = apply { this.bitrate = bitrate }
        fun build() = AlivcEditInputParam(ratio, scaleMode, videoQuality, frameRate, gop, bitrate)
    }
}
