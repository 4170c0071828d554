/*
 * Shows the about screen with the installed version, then asks the server once in onCreate for the
 * latest version. If the result is marked latest, or the request fails, the latest-version label
 * shows a plain up-to-date message. Otherwise the label shows the new version as an orange button,
 * and bindUpdateAction makes a tap open the UpdateAppUtils dialog and close the screen. Every
 * label change goes through showLatestVersion, which casts the label's params and so needs it to
 * sit in a ConstraintLayout.
 */
package com.galvidex.springhalo

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.data.UpdateResult
import com.galvidex.springhalo.exception.ResNotFoundException
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

/**
 * 关于我们
 */
class AboutUs: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        // The action bar can be null when the theme has none, hence the safe call; the custom up
        // arrow is handled in onOptionsItemSelected.
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_triangle,null))
            setTitle("关于我们")
        }

        val versionTv = findViewById<TextView>(R.id.current_version_tv)
        // The installed version is a fixed string here and is not read from the package.
        versionTv.text = "V1.3.1"

        fetchLatestVersion()
    }

    private fun fetchLatestVersion() {
        NetworkManager.uploadRequest.getAppVersion()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<UpdateResult> {
                    override fun onSubscribe(d: Disposable) { }


                    override fun onNext(result: UpdateResult) {
                        // An empty string tells showLatestVersion to draw the up-to-date state;
                        // the tap action is bound only when an update exists.
                        if (result.latest) {
                            showLatestVersion("")
                        } else {
                            showLatestVersion(result.latestVersion)
                            bindUpdateAction(result)
                        }
                    }

                    override fun onError(e: Throwable) {
                        LogUtils.e(e)
                        // Both branches draw the up-to-date state, so a failed lookup looks the
                        // same as having no update and shows up only in the log.
                        if (e == ResNotFoundException()) {
                            showLatestVersion("")
                        } else {
                            // 获取失败
                            showLatestVersion("")
                        }
                    }

                    override fun onComplete() { }
                })
    }

    /**
     * updateType 1 opens the dialog as optional (force false) and 2 as forced (force true); any
     * other value binds no listener, so tapping the version does nothing. In both bound cases the
     * tap also shows a toast and finishes this activity.
     */
    private fun bindUpdateAction(result: UpdateResult) {
        when(result.updateType) {
            1 -> {  // 可选更新
                findViewById<TextView>(R.id.latest_version_tv).setOnClickListener {
                    showUpdateDialog(result.url, false, result.log)
                    ToastUtils.showShort("下载已开始")
                    finish()
                }
            }
            2 -> {  // 强制更新
                findViewById<TextView>(R.id.latest_version_tv).setOnClickListener {
                    showUpdateDialog(result.url, true, result.log)
                    ToastUtils.showShort("下载已开始")
                    finish()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.run {
            // The toolbar up arrow acts like the back key, and the item is still passed to super
            // afterwards.
            if (itemId == android.R.id.home) {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun showLatestVersion(latestVersion: String) {
        // Empty or null text picks the up-to-date look: no end margin, no background and accent
        // text. The params are read, changed and set back so that the new margin takes effect.
        if (TextUtils.isEmpty(latestVersion)) {
            val params = findViewById<TextView>(R.id.latest_version_tv).layoutParams as ConstraintLayout.LayoutParams
            params.marginEnd = 0
            findViewById<TextView>(R.id.latest_version_tv).layoutParams = params
            findViewById<TextView>(R.id.latest_version_tv).text = "已是最新版本"
            findViewById<TextView>(R.id.latest_version_tv).setBackgroundResource(0)
            findViewById<TextView>(R.id.latest_version_tv).setTextColor(ColorUtils.getColor(R.color.accent_2))
        } else {
            val params = findViewById<TextView>(R.id.latest_version_tv).layoutParams as ConstraintLayout.LayoutParams
            // A 10dp end margin, orange rounded background and white text make the version read as
            // a tappable button.
            params.marginEnd = ConvertUtils.dp2px(10f)
            findViewById<TextView>(R.id.latest_version_tv).layoutParams = params
            findViewById<TextView>(R.id.latest_version_tv).text = latestVersion
            findViewById<TextView>(R.id.latest_version_tv).setBackgroundResource(R.drawable.round_corner_btn_orange)
            findViewById<TextView>(R.id.latest_version_tv).setTextColor(ColorUtils.getColor(R.color.app_white))
        }
    }

    /**
     * prefix becomes the dialog's update text. The APK is saved in a folder on external storage,
     * and its name carries the current time in milliseconds, so repeated downloads get distinct
     * files.
     */
    private fun showUpdateDialog(url: String, force: Boolean, prefix: String = "") {
        val uiConfig = UiConfig()
        uiConfig.uiType = "CUSTOM"
        uiConfig.customLayoutId = R.layout.update_dialog

        title = "版本更新内容"

        val updateConfig = UpdateConfig()
        updateConfig.force = force
        updateConfig.checkWifi = true
        updateConfig.showNotification = true
        updateConfig.notifyImgRes = R.drawable.icon_app
        updateConfig.apkSavePath = Environment.getExternalStorageDirectory().absolutePath + "/SpringShine"
        updateConfig.apkSaveName = "QBXQ_${TimeUtils.getNowMills()}"

        UpdateAppUtils
                .getInstance()
                .apkUrl(url)
                .updateContent(prefix)
                .updateConfig(updateConfig)
                .uiConfig(uiConfig)
                .update()
    }
}
