// Stand-in for the Aliyun short-video recorder screen (a camera device, not served): there is no recorder;
// startRecord keeps the request (lastRequest) and hands the video a run provides on (ShortVideoOutput).
package com.aliyun.demo.recorder.activity

import android.content.Context
import com.aliyun.demo.recorder.bean.AlivcRecordInputParam
import com.aliyun.svideo.base.ShortVideoOutput

object AlivcSvideoRecordActivity {
    @JvmStatic
    var lastRequest: AlivcRecordInputParam? = null
        private set

    @JvmStatic
    fun startRecord(context: Context, param: AlivcRecordInputParam) {
        lastRequest = param
        ShortVideoOutput.open(context)
    }
}
