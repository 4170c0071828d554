/*
 * WorkManager job that publishes an image-text post. It uploads each item's local file one at a
 * time, replaces the item's url with the returned server URL, and picks the cover from flagged
 * items. It then sends title, cover, description, items and an optional activity id. On success it
 * clears the matching local draft and posts a sticky UploadExp. Any failure calls refreshToValid
 * on the stored draft, posts a sticky UploadExpFail and returns failure. Thrown exceptions are
 * also sent to Sentry.
 */
package com.galvidex.springhalo.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.galvidex.springhalo.data.ImageTextItem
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

class ImageUploaderWorker(appContext: Context, private val workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    private fun buildCompressedPath(targetFile: File): String {
        return targetFile.absolutePath + targetFile.nameWithoutExtension + "_compressed." + targetFile.extension
    }

    override fun doWork(): Result {
        // The draft is read first so every failure branch can call refreshToValid on it.
        val draft = ContentHelper.getDraft()

        val draftId = workerParams.inputData.getString("draft_id")
        val title = workerParams.inputData.getString("title")
        val des = workerParams.inputData.getString("des")
        val list = workerParams.inputData.getString("list")

        // The list input is a JSON array of ImageTextItem whose url fields hold local file paths.
        val trimList = Gson().fromJson(list, Array<ImageTextItem>::class.java).toMutableList()
        var coverUrl = workerParams.inputData.getString("cover")

        val actId = workerParams.inputData.getString("act_id_weiyi")

        val uploadList = ArrayList<ImageTextItem>()
        // The copy holds the same item objects, so the url changes made below are what get sent as
        // content.
        uploadList.addAll(trimList)

        try {
            // 上传
            for (item in uploadList) {
                val originFile = File(item.url)

                //2.创建RequestBody
                //第一个参数是MIME Type类型,MIME类型说明了文件的类型(.csv .docx PNG .flv 等)
                val requestFile = RequestBody.create(MediaType.parse("image/jpg"), originFile)
                // 3.构建MultipartBody.Part
                // 第一个参数接受服务器接收的key，第二个是文件名，第三个是requestBody
                val part = MultipartBody.Part.createFormData("file", originFile.name, requestFile)

                // 4.请求服务端接口
                val response = NetworkManager.uploadRequest.upLoadImage(part).execute()

                // A successful response with a null body leaves the item's url as the local path,
                // and the loop goes on.
                if (response.isSuccessful) {
                    response.body()?.let {
                        item.url = it.data.url

                        // When several items are flagged, the last one wins. If none is flagged,
                        // the cover input is kept.
                        if (item.selectedAsCover) {
                            coverUrl = item.url
                        }
                    }
                } else {
                    draft?.let { it.refreshToValid() }

                    EventBus.getDefault().postSticky(UploadExpFail())

                    // Stops at the first failed image; images before it have already been
                    // uploaded.
                    return Result.failure()
                }
            }

            // 上传图文内容到服务器
            // 5.填写参数
            val trimDes = des?.trim()
            val trimTitle = title?.trim()

            val map = HashMap<String, Any>()
            // A missing title, cover or description throws here, and the catch turns it into the
            // failure path with a Sentry report.
            map.put("title", trimTitle ?: throw NullPointerException())
            map.put("cover", coverUrl ?: throw NullPointerException())
            map.put("description", trimDes ?: throw NullPointerException())
            map.put("content", uploadList)
            actId?.let { map.put("activityId", it) }

            // The trimmed text is discarded. The only effect is to throw when any item's text is
            // null.
            uploadList.forEach { it -> it.text?.trim() ?: throw NullPointerException() }

            val response = NetworkManager.request.sendRichTextExpUpload(map).execute()

            if (response.isSuccessful) {
                response.body()?.let { pustResult ->
                    if (pustResult.code == 200) {
                        // The draft is cleared only when draft_id is non-empty and equals the
                        // stored draft's localId; a draft with another localId is kept.
                        if (null != draft && !StringUtils.isEmpty(draftId) && draftId == draft.localId) ContentHelper.clearDraft()
                        EventBus.getDefault().postSticky(UploadExp(PostType.POST_ARTICLE, "", pustResult.data, null))
                    } else {
                        draft?.let { it.refreshToValid() }

                        EventBus.getDefault().postSticky(UploadExpFail())

                        return Result.failure()

                    }
                }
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
        // Also reached when the publish response succeeds but has a null body, in which case no
        // event is posted.
        return Result.success()
    }

    /**
     * 1024 * 1024L is 1,048,576, held as a Long.
     */
    private val maxFileBytes = 1024 * 1024L

    private val compressThreshold = 1.6e4f

    private val maxPixelBytes = 16e6f
}
