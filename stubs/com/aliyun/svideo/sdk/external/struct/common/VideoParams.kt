// Stand-ins for the Aliyun short-video SDK's video parameter types (not served): the values the app's
// LittleVideoParamConfig passes to the recorder and the editor.
package com.aliyun.svideo.sdk.external.struct.common

enum class VideoQuality { HD }

enum class VideoCodecs { H264_HARDWARE }

enum class VideoDisplayMode { FILL }
