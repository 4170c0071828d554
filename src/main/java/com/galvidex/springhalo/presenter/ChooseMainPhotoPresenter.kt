/*
 * Drives publishing of image and video posts: a sensitive-word check on text, background upload
 * work for image posts, and a cover upload followed by queued upload work for video posts.
 * checkSensitiveWord reports pass or fail to the PublishInfoView, and a failure also posts a
 * sticky UploadExpFail event. uploadImageExpData only builds a WorkManager request for
 * ImageUploaderWorker and returns it unqueued, so the caller must enqueue it. uploadVideoImg
 * uploads the cover file first, and the returned URL feeds uploadVideoExpData. That method
 * enqueues VideoUploadTask and then tells open edit screens to close, through both a local
 * broadcast and an EventBus event.
 */
package com.galvidex.springhalo.presenter

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.FinishEditActivity
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.data.Image
import com.galvidex.springhalo.data.ImageTextItem
import com.galvidex.springhalo.data.SensitiveContent
import com.galvidex.springhalo.eventlistener.UploadExpFail
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.task.ImageUploaderWorker
import com.galvidex.springhalo.task.VideoUploadTask
import com.galvidex.springhalo.view.PublishInfoView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File

class ChooseMainPhotoPresenter(var mView: PublishInfoView) : MvpBasePresenter<PublishInfoView>() {

    /**
     * isUseForVideo is not used for the check itself; it is only passed back to
     * onCheckSensitiveSuccess so the view knows which publish path to continue.
     */
    fun checkSensitiveWord(content: String, isUseForVideo: Boolean = false) {
        val map = HashMap<String, Any>()
        map.put("text", content)
        NetworkManager.request.checkSensitiveContent(map)
                .compose(ResponseTransformer.handleResult<SensitiveContent>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<SensitiveContent> {
                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onNext(t: SensitiveContent) {
                        // Both conditions must hold to reject. For example, status 0 with no
                        // forbidden words, or status 1 with words listed, both count as a pass.
                        if (t.status == 0 && !StringUtils.isEmpty(t.forbiddenWords)) { //status为0字段为不合法
                            //敏感词处理
                            mView.onCheckSensitiveFailed(t.forbiddenWords!!)
                            //上传失败
                            EventBus.getDefault().postSticky(UploadExpFail())
                        } else {
                            mView.onCheckSensitiveSuccess(isUseForVideo)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onComplete() {

                    }

                })
    }

    fun uploadImageExpData(draftId: String?, title: String, des: String = "", dataList: List<ImageTextItem>, actItem: String? = "") : OneTimeWorkRequest {

        // The cover is the url of the first item flagged selectedAsCover. If no item is flagged,
        // or its url is null, the cover key gets an empty string.
        val cover = dataList.find { it.selectedAsCover }?.url ?: ""

        // The whole item list travels as one Gson JSON string inside Data. WorkManager limits the
        // serialized size of Data, so a very long list can make build() fail.
        val data = Data.Builder()
                .putString("draft_id", draftId)
                .putString("cover", cover)
                .putString("title", title)
                .putString("des", des)
                .putString("list", Gson().toJson(dataList))
                .putString("act_id_weiyi", actItem)
                .build()

        // The request is returned without being enqueued, unlike the video path, which enqueues
        // its own work.
        return OneTimeWorkRequest.Builder(ImageUploaderWorker::class.java)
                .setInputData(data)
                .build()
    }

    fun uploadVideoExpData(draftId: String?, title: String, video: String, onLineCover: String, actItem: String?, routineId: String?) {

        // A null draftId becomes an empty string here, while the image path stores null as is.
        // actItem and routineId may still be null.
        val data = Data.Builder()
                .putString("draft_id", draftId ?: "")
                .putString("act_id_weiyi", actItem)
                .putString("video", video)
                .putString("title", title)
                .putString("cover", onLineCover)
                .putString("routine_id", routineId)
                .build()

        val uploadWork = OneTimeWorkRequest.Builder(VideoUploadTask::class.java)
                .setInputData(data)
                .build()
        // The work is enqueued before the edit screens are told to close, so the upload is already
        // queued by the time they finish.
        WorkManager.getInstance(Muying.instance).enqueue(uploadWork)
        //finish掉所有editActivity
        val finishAction = Intent()
        finishAction.action = "finish" //要过滤的动作
        LocalBroadcastManager.getInstance(Muying.instance).sendBroadcast(finishAction)
        // The same close request also goes out on EventBus, so listeners on either channel react.
        EventBus.getDefault().post(FinishEditActivity())
    }

    fun uploadVideoImg(draftId: String?, img: String, title: String, video: String, actItem: String?, routineId: String?) {

        val file = File(img)
        // The body reads the file when the request is written, so img must still name a readable
        // file when the upload runs. The part is sent under the form field "file" with the file's
        // own name.
        val requestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
        val part = MultipartBody.Part.createFormData("file", file.getName(), requestBody)

        val request = NetworkManager.getUploadRequest()
        val coverOb = request.upLoadImageOb(part)
        // handleResult's type is inferred as Image from the Observer below.
        coverOb.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Image> {
                    override fun onError(e: Throwable) {
                        LogUtils.e("视频封面上传失败$e")
                        ToastUtils.showShort("视频封面上传失败")
                        // Posted sticky, so a subscriber that registers after this error still
                        // receives the failure.
                        EventBus.getDefault().postSticky(UploadExpFail())
                    }

                    override fun onNext(t: Image) {
                        // The uploaded cover's URL becomes onLineCover for the queued video work;
                        // no sensitive-word check happens on this path.
                        uploadVideoExpData(draftId, title, video, t.url, actItem, routineId)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onComplete() {

                    }

                })

    }
}
