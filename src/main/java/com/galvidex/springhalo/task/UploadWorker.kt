/*
 * WorkManager job that uploads log.txt from the app's internal files directory as the multipart
 * field "file". The file is deleted only after the server answers with code 200. If the file does
 * not exist, the job succeeds without doing anything. An HTTP error or any other code fails the
 * job and keeps the file.
 */
package com.galvidex.springhalo.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.net.NetworkManager
import com.snatik.storage.Storage
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class UploadWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val file = File(Storage(Muying.instance).internalFilesDirectory + "/log.txt")

        if (file.exists()) {
            //2.创建RequestBody
            //第一个参数是MIME Type类型,MIME类型说明了文件的类型(.csv .docx PNG .flv 等)
            val requestFile = RequestBody.create(MediaType.parse("*/*"), file);
            // 3.构建MultipartBody.Part
            // 第一个参数接受服务器接收的key，第二个是文件名，第三个是requestBody
            val part = MultipartBody.Part.createFormData("file", file.name, requestFile)

            // 4.请求服务端接口
            val response = NetworkManager.uploadRequest.logging(part).execute()

            if (response.isSuccessful) {
                // A null body counts as success, and the file is kept.
                response.body()?.let {
                    // The file is deleted only after this check, so a rejected upload leaves the
                    // log in place.
                    if (it.code != 200) return Result.failure()
                    file.delete()
                }
            } else {
                return Result.failure()
            }
        }

        return Result.success()
    }
}
