// Part of the stand-ins for the Aliyun short-video recorder and importer (a camera and a media editor, not served):
// nothing is recorded or edited. The video a person makes is the file a run or test puts in videoPath, with its
// first frame in thumbnailPath; open() hands them to the app's video title screen with the extras it reads
// (key_param_video_composed_path, svideo_thumbnail), as the SDK's screens do when they finish. No video, no screen.
package com.aliyun.svideo.base

import android.app.Activity
import android.content.Context
import android.content.Intent

object ShortVideoOutput {
    @JvmStatic
    var videoPath = ""

    @JvmStatic
    var thumbnailPath = ""

    @JvmStatic
    fun open(context: Context) {
        if (videoPath.isEmpty()) return
        val intent = Intent().setClassName(context, context.packageName + ".VideoTitleActivity")
            .putExtra("key_param_video_composed_path", videoPath).putExtra("svideo_thumbnail", thumbnailPath)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
