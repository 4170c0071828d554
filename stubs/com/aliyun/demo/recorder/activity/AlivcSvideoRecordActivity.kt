// Stand-in for the Aliyun short-video recorder screen (a camera device, not served): there is no recorder,
// so startRecord only keeps the request (lastRequest) and opens nothing.
package com.aliyun.demo.recorder.activity

import android.content.Context
import com.aliyun.demo.recorder.bean.AlivcRecordInputParam

object AlivcSvideoRecordActivity {
    @JvmStatic
    var lastRequest: AlivcRecordInputParam? = null
        private set

    @JvmStatic
    fun startRecord(context: Context, param: AlivcRecordInputParam) {
        lastRequest = param
    }
}
