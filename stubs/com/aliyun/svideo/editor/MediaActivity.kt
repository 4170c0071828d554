// Stand-in for the Aliyun short-video import screen (a media editor, not served): there is no editor;
// startImport keeps the request (lastRequest) and hands the video a run provides on (ShortVideoOutput).
package com.aliyun.svideo.editor

import android.content.Context
import com.aliyun.svideo.base.ShortVideoOutput
import com.aliyun.svideo.editor.bean.AlivcEditInputParam

object MediaActivity {
    @JvmStatic
    var lastRequest: AlivcEditInputParam? = null
        private set

    @JvmStatic
    fun startImport(context: Context, param: AlivcEditInputParam) {
        lastRequest = param
        ShortVideoOutput.open(context)
    }
}
