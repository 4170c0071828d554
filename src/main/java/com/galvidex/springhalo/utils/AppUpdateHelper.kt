/*
 * Asks the server for the latest app version and, depending on the returned update type, shows an
 * update dialog through UpdateAppUtils. The request passes through ResponseTransformer and the
 * scheduler provider before the observer receives an UpdateResult, and only onNext and onError
 * act. Optional updates are limited by a time and version pair kept in Prefs, while forced updates
 * show on every check.
 */
package com.galvidex.springhalo.utils

import android.os.Environment
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.UpdateResult
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

object AppUpdateHelper {

    fun checkUpdate() {
        NetworkManager.getUploadRequest()
            .getAppVersion()
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<UpdateResult> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: UpdateResult) {
                    // Update types other than 1 and 2 show nothing.
                    when (t.updateType) {
                        1 -> {
                            // 可选升级
                            val lastVersionTime = Prefs.getLong("k_update_time", 0L)
                            val lastCancelVersion = Prefs.getString("k_update_version", "")
                            // The week constant, 604800000 ms, still fits in Int. The dialog shows
                            // once a week has passed since the last prompt, or when
                            // VersionUtil.isHigherVersion returns true for the stored version and
                            // the latest one.
                            if (TimeUtils.getNowMills() - lastVersionTime > 7 * 24 * 60 * 60 * 1000
                                || VersionUtil.isHigherVersion(lastCancelVersion, t.latestVersion)
                            ) {
                                showUpdateDialog(t.url, false, t.log)
                                // The time and version are stored as soon as the dialog is shown,
                                // whatever the user then chooses.
                                Prefs.putLong("k_update_time", TimeUtils.getNowMills())
                                Prefs.putString("k_update_version", t.latestVersion)
                            }
                        }
                        2 -> {
                            // 强制升级
                            showUpdateDialog(t.url, true, t.log)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // Request or transformer failures are only printed, and no dialog appears.
                    e.printStackTrace()
                }
            })


    }

    fun showUpdateDialog(url: String, force: Boolean, content: String = "") {
        val uiConfig = UiConfig()
        uiConfig.uiType = "CUSTOM"
        uiConfig.customLayoutId = R.layout.update_dialog
        uiConfig.updateBtnText = StringUtils.getString(R.string.udpate_right_now)
        val externalStorageDir = Environment.getExternalStorageDirectory()
        // Everything already in this folder is deleted before each new download is set up, so
        // files from earlier downloads are cleared.
        val saved = externalStorageDir.absolutePath + "/SpringShine"
        FileUtils.deleteAllInDir(saved)
        UpdateAppUtils.getInstance()
            .apkUrl(url)
            .updateContent(content)
            .updateConfig(UpdateConfig().apply {
                // force comes from the caller; checkUpdate passes true only for update type 2.
                isForce = force
                isCheckWifi = true
                isShowNotification = true
                isAlwaysShowDownLoadDialog = true
                notifyImgRes = R.drawable.icon_app
                apkSavePath = saved
                // The current time in the name gives each download its own file name.
                apkSaveName = "QBXQ_${TimeUtils.getNowMills()}"
            })
            .uiConfig(uiConfig)
            .updateTitle(StringUtils.getString(R.string.update_dialog_title))
            .update()
    }
}
