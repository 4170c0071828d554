// Stand-in for the Aliyun short-video recorder's AlivcRecordInputParam (not served): what to record.
package com.aliyun.demo.recorder.bean

import com.aliyun.svideo.sdk.external.struct.common.VideoCodecs
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality

class AlivcRecordInputParam private constructor(
    val resolutionMode: Int, val ratioMode: Int, val maxDuration: Int, val minDuration: Int,
    val videoQuality: VideoQuality?, val gop: Int, val videoCodec: VideoCodecs?
) {
    class Builder {
        private var resolutionMode = 0
        private var ratioMode = 0
        private var maxDuration = 0
        private var minDuration = 0
        private var videoQuality: VideoQuality? = null
        private var gop = 0
        private var videoCodec: VideoCodecs? = null

        fun setResolutionMode(mode: Int) = apply { resolutionMode = mode }
        fun setRatioMode(mode: Int) = apply { ratioMode = mode }
        fun setMaxDuration(ms: Int) = apply { maxDuration = ms }
        fun setMinDuration(ms: Int) = apply { minDuration = ms }
        fun setVideoQuality(quality: VideoQuality) = apply { videoQuality = quality }
        fun setGop(gop: Int) = apply { this.gop = gop }
        fun setVideoCodec(codec: VideoCodecs) = apply { videoCodec = codec }
        fun build() = AlivcRecordInputParam(resolutionMode, ratioMode, maxDuration, minDuration, videoQuality, gop, videoCodec)
    }
}
