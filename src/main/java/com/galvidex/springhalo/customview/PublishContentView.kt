/*
 * Turns a BoomMenuButton into a publish menu with up to three buttons: local image, record video
 * and local video. A tap first makes sure storage write permission is granted. It then checks that
 * the user is not a guest and has a bound phone. Only after that does it open the text editor,
 * recorder or importer for the tapped index. The optional listener is told which action was chosen
 * right after the matching activity is started.
 */
package com.galvidex.springhalo.customview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.aliyun.apsara.alivclittlevideo.constants.LittleVideoParamConfig
import com.aliyun.demo.recorder.activity.AlivcSvideoRecordActivity
import com.aliyun.demo.recorder.bean.AlivcRecordInputParam
import com.aliyun.svideo.editor.MediaActivity
import com.aliyun.svideo.editor.bean.AlivcEditInputParam
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.BindCellPhoneActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.TextEditActivity
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.utils.Utils
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.nightonke.boommenu.BoomButtons.BoomButton
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton
import com.nightonke.boommenu.BoomMenuButton
import com.nightonke.boommenu.OnBoomListener

/**
 * 发布内容的按钮view
 */
class PublishContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BoomMenuButton(context, attrs, defStyleAttr) {

    init {
        addButtonBuilders()
        bindBoomListener()
    }

    private fun bindBoomListener() {
        setOnBoomListener(object : OnBoomListener {
            override fun onClicked(i: Int, boomButton: BoomButton?) {
                // If the permission is missing, runWithPermissions asks for it and runs
                // handleMenuClick in its callback. If it is already granted, the click is handled
                // at once.
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {

                    context.runWithPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) {
                        handleMenuClick(i)
                    }
                } else {
                    handleMenuClick(i)
                }
            }

            // All other menu events are ignored.
            override fun onBackgroundClick() = Unit
            override fun onBoomWillHide() = Unit
            override fun onBoomDidHide() = Unit
            override fun onBoomWillShow() = Unit
            override fun onBoomDidShow() = Unit
        })
    }

    private fun addButtonBuilders() {
        (0 until buttonPlaceEnum.buttonNumber()).forEach {
            when (it) {
                0 -> {
                    addBuilder(
                        TextOutsideCircleButton.Builder()
                            .normalColor(android.R.color.transparent)
                            .normalImageRes(R.drawable.icon_local_image)
                            .normalText(StringUtils.getString(R.string.select_local_image))
                    )
                }
                1 -> {
                    addBuilder(
                        TextOutsideCircleButton.Builder()
                            .normalColor(android.R.color.transparent)
                            .normalImageRes(R.drawable.icon_take_video)
                            .normalText(StringUtils.getString(R.string.select_to_take_video))
                    )
                }
                2 -> {
                    addBuilder(
                        TextOutsideCircleButton.Builder()
                            .normalColor(android.R.color.transparent)
                            .normalImageRes(R.drawable.icon_local_video)
                            .normalText(StringUtils.getString(R.string.select_local_video))
                    )
                }
            }
        }
    }

    private fun handleMenuClick(index: Int) {
        // Guests are sent to login and nothing else happens. Because this check comes first,
        // guests never reach the phone-binding step.
        if (Utils.isGuestUser()) {
            Utils.gotoLogin(context)
            return
        }
        // A logged-in user without a bound phone is sent to bind one, and the tapped action is
        // dropped.
        if (!UserManager.hasBindCellPhone()) {
            ActivityUtils.startActivity(Intent(context, BindCellPhoneActivity::class.java))
            return
        }
        // The index matches the builder order: 0 is the local image, 1 is record video and 2 is
        // local video.
        when (index) {
            0 -> {
                // The local-image choice opens TextEditActivity and then reports toChoosePicture.
                ActivityUtils.startActivity(Intent(context, TextEditActivity::class.java))
                optionMenuOnClickListener?.toChoosePicture()
            }
            1 -> {
                // The duration limits are 180 * 1000 = 180000 and 5 * 1000 = 5000, in the units
                // the recorder takes. The mode and gop numbers are passed through as they are.
                val recordParam = AlivcRecordInputParam.Builder()
                    .setResolutionMode(3)
                    .setRatioMode(2)
                    .setMaxDuration(180 * 1000) // 录制最大时长
                    .setMinDuration(5 * 1000) // 最小时长
                    .setVideoQuality(LittleVideoParamConfig.Recorder.VIDEO_QUALITY)
                    .setGop(5) //gop
                    .setVideoCodec(LittleVideoParamConfig.Recorder.VIDEO_CODEC)
                    .build()
                AlivcSvideoRecordActivity.startRecord(context, recordParam)
                optionMenuOnClickListener?.toTakeVideo()
            }
            2 -> {
                // The import settings are fixed here, apart from the scale mode and quality, which
                // come from LittleVideoParamConfig.Editor.
                val editParam = AlivcEditInputParam.Builder()
                    .setRatio(2)
                    .setScaleMode(LittleVideoParamConfig.Editor.VIDEO_SCALE)
                    .setVideoQuality(LittleVideoParamConfig.Editor.VIDEO_QUALITY)
                    .setFrameRate(25)
                    .setGop(125)
                    .setBitrate(0)
                    .build()
                MediaActivity.startImport(context, editParam)
                optionMenuOnClickListener?.toImportVideo()
            }
        }
    }

    private fun showErrorToast() {
        // The gravity is set on the shared default maker just before the toast. It is overwritten
        // with -1, -1, -1 right after, because later toasts use the same maker.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showLong("异常异常！异常异常！异常异常！异常异常！异常异常！异常异常！异常异常！异常异常！")
        ToastUtils.getDefaultMaker().setGravity(-1, -1, -1)
    }

    interface OptionMenuOnClickListener {
        fun toChoosePicture()
        fun toTakeVideo()
        fun toImportVideo()
    }


    /**
     * This is optional. Each callback fires only after the start call for its activity has been
     * made.
     */
    var optionMenuOnClickListener: OptionMenuOnClickListener? = null
}
