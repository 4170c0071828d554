/*
 * WorkManager job that publishes a video in two requests. It first uploads the local video file
 * together with the title and gets a video id in data. It then posts title, id, cover and any
 * non-empty activity and routine ids. On success it clears the matching draft and posts a sticky
 * UploadExp typed as routine or common video. Every failure calls refreshToValid on the stored
 * draft, posts a sticky UploadExpFail and returns failure. Thrown exceptions are also sent to
 * Sentry.
 */
package com.galvidex.springhalo.task

import android.content.Context
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.eventlistener.PostType
import com.galvidex.springhalo.eventlistener.UploadExp
import com.galvidex.springhalo.eventlistener.UploadExpFail
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.sentry.SentryUtils
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.refreshToValid
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File

class VideoUploadTask(appContext: Context, private val workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // The draft is read first so every failure branch can call refreshToValid on it.
        val draft = ContentHelper.getDraft()

        val draftId = workerParams.inputData.getString("draft_id")
        val title = workerParams.inputData.getString("title")
        val videoUrl = workerParams.inputData.getString("video")
        val coverUrl = workerParams.inputData.getString("cover")

        val actId = workerParams.inputData.getString("act_id_weiyi")
        val routineId = workerParams.getInputData().getString("routine_id")

        // The video input is a local file path and must be present.
        val file = File(videoUrl!!)

        //2.创建RequestBody
        //第一个参数是MIME Type类型,MIME类型说明了文件的类型(.csv .docx PNG .flv 等)
        val requestFile = RequestBody.create(MediaType.parse("video/mp4"), file)
        // 3.构建MultipartBody.Part
        // 第一个参数接受服务器接收的key，第二个是文件名，第三个是requestBody
        val part = MultipartBody.Part.createFormData("video", file.name, requestFile)

        try {
            // 4.请求服务端上传接口
            val response = NetworkManager.uploadRequest.uploadVideo(title ?: throw NullPointerException(), part).execute()

            // The HTTP call can succeed while the body's code is not 200; both checks must pass to
            // reach the second request.
            if (response.isSuccessful) {
                response.body()?.let { uploadUri ->
                    if (uploadUri.code == 200) {

                        // 4.上传视频信息到服务器接口
                        val map = HashMap<String, Any>()
                        map.put("title", title)
                        // The upload's data is cast to String. Any other type throws and is
                        // handled by the catch.
                        map.put("videoId", uploadUri.data as String)
                        map.put("cover", coverUrl ?: throw NullPointerException())

                        (actId?.takeIf { it.isNotEmpty() })?.let { map.put("activityId", it) }
                        (routineId?.takeIf { it.isNotEmpty() })?.let { map.put("routineId", it) }

                        val expResponse = NetworkManager.request.postVideoExp(map).execute()

                        // Only the HTTP status of the second request is checked; its body may be
                        // null, which gives a null payload in UploadExp.
                        if (expResponse.isSuccessful) {

                            // The draft is cleared only when draft_id is non-empty and equals the
                            // stored draft's localId.
                            if (null != draft && !StringUtils.isEmpty(draftId) && draftId == draft.localId) ContentHelper.clearDraft()

                            // A null or empty routine_id gives POST_VIDEO_COMMON; any other value
                            // gives POST_ROUTINE and is passed along in the event.
                            val postType = if (TextUtils.isEmpty(routineId)) PostType.POST_VIDEO_COMMON else PostType.POST_ROUTINE
                            EventBus.getDefault().postSticky(UploadExp(postType, "", expResponse.body()?.data, routineId))

                            return Result.success()
                        } else {
                            draft?.let { it.refreshToValid() }
                            EventBus.getDefault().postSticky(UploadExpFail())

                            return Result.failure()
                        }
                    } else {
                        draft?.let { it.refreshToValid() }
                        EventBus.getDefault().postSticky(UploadExpFail())

                        return Result.failure()
                    }
                }
                // 响应体为空
                draft?.let { it.refreshToValid() }
                // This is the null-body case. After the fail event, control leaves the try and
                // reaches the failure return at the end.
                EventBus.getDefault().postSticky(UploadExpFail())
            } else {
                draft?.let { it.refreshToValid() }
                EventBus.getDefault().postSticky(UploadExpFail())

                return Result.failure()
            }

        } catch (e: Exception) {
            e.printStackTrace()

            draft?.let { it.refreshToValid() }
            EventBus.getDefault().postSticky(UploadExpFail())

            SentryUtils.captureThrowableEvent(e)

            return Result.failure()
        }

        // Reached only from the null-body branch above.
        return Result.failure()
    }
}
