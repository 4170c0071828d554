// Stand-in for the Aliyun little-video demo's LittleVideoParamConfig (not served): recorder and editor settings.
package com.aliyun.apsara.alivclittlevideo.constants

import com.aliyun.svideo.sdk.external.struct.common.VideoCodecs
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality

object LittleVideoParamConfig {
    object Recorder {
        @JvmField val VIDEO_QUALITY = VideoQuality.HD
        @JvmField val VIDEO_CODEC = VideoCodecs.H264_HARDWARE
    }

    object Editor {
        @JvmField val VIDEO_SCALE = VideoDisplayMode.FILL
        @JvmField val VIDEO_QUALITY = VideoQuality.HD
    }
}
