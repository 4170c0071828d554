/*
 * Shows a bottom-sheet publish menu with three possible actions (picture, record video, import
 * video), each a label plus a button, enabled by flags passed through newInstance's arguments.
 * onCreate reads the flags, and onViewCreated sets button visibility, wires clicks and plays an
 * entrance animation that spins the publish button and fades and scales in the enabled rows. Each
 * action click checks storage permission, then login, then phone binding, then opens the matching
 * screen, notifies the listener and dismisses. Tapping the background or the publish button plays
 * the animations backwards and dismisses when the spin ends; every dismissal reports onClose.
 */
package com.galvidex.springhalo.fragment

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.aliyun.apsara.alivclittlevideo.constants.LittleVideoParamConfig
import com.aliyun.demo.recorder.activity.AlivcSvideoRecordActivity
import com.aliyun.demo.recorder.bean.AlivcRecordInputParam
import com.aliyun.svideo.editor.MediaActivity
import com.aliyun.svideo.editor.bean.AlivcEditInputParam
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.BindCellPhoneActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.TextEditActivity
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.dialog.BottomDialog
import com.galvidex.springhalo.utils.Utils
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions

/**
 * 发布菜单弹窗（拍照、拍视频、导入视频）
 */
class PublishInfoFragment : BottomDialog() {
    /**
     * Receives menu callbacks; it is set only through setOnMenuClickListener and kept in memory,
     * so every call on it goes through ?. and is skipped while null.
     */
    private var onMenuClickListener: OnMenuClickListener? = null

    /**
     * Rotates the publish button from 0 to 225 degrees; reverseAndDismiss plays it back to 0 and
     * dismisses when that finishes.
     */
    var publishBtnAnimator: ObjectAnimator? = null
    /**
     * Fade-and-scale animators, built in playEntranceAnimation and reversed in reverseAndDismiss;
     * only those of rows whose flag is true are ever started or reversed.
     */
    var takePhotoTextAnimator: ObjectAnimator? = null
    var takePhotoBtnAnimator: ObjectAnimator? = null
    /**
     * By the code, takeVideoTextAnimator drives take_video_ib and takeVideoBtnAnimator drives
     * take_video_tv, and the import pair is crossed the same way.
     */
    var takeVideoTextAnimator: ObjectAnimator? = null
    var takeVideoBtnAnimator: ObjectAnimator? = null
    var importVideoTextAnimator: ObjectAnimator? = null
    var importVideoBtnAnimator: ObjectAnimator? = null

    /**
     * Row flags, default true and overwritten in onCreate from arguments; they decide button
     * visibility and which animators run.
     */
    private var showTakePic = true
    private var showTakeVideo = true
    private var showImportVideo = true

    companion object {
        /**
         * Stores the three flags in the arguments bundle under the FRAG_SHOW_* keys so onCreate
         * can read them back; targetView is not put in the bundle.
         */
        @JvmStatic
        fun newInstance(
            showTakePic: Boolean = true,
            showTakeVideo: Boolean = true,
            showImportVideo: Boolean = true,
            targetView: View? = null
        ): PublishInfoFragment {
            val fragment = PublishInfoFragment()
            val args = Bundle()
            args.putBoolean(FRAG_SHOW_TAKE_PIC, showTakePic)
            args.putBoolean(FRAG_SHOW_TAKE_VIDEO, showTakeVideo)
            args.putBoolean(FRAG_SHOW_IMPORT_VIDEO, showImportVideo)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayout(): Int {
        return R.layout.publish_info_fragment_130_layout
    }

    interface OnMenuClickListener {
        fun onTakeVideo()
        fun onImportVideo()
        fun onChoosePicture()
        fun onClose()
    }


    /**
     * Reads the flags before the view exists, so onViewCreated sees them; a missing bundle or key
     * leaves the flag true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            showTakePic = it.getBoolean(FRAG_SHOW_TAKE_PIC, true)
            showTakeVideo = it.getBoolean(FRAG_SHOW_TAKE_VIDEO, true)
            showImportVideo = it.getBoolean(FRAG_SHOW_IMPORT_VIDEO, true)
        }
    }

    /**
     * Runs for every dismissal, including the dismiss() after an action, so onClose follows
     * onTakeVideo, onImportVideo or onChoosePicture.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onMenuClickListener?.onClose()
    }


    /**
     * Shared by every fade-scale animator: each target goes from invisible and zero size to full
     * opacity and full size.
     */
    private val alphaPvh = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
    private val scaleXPvh = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
    private val scaleYPvh = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the buttons' visibility follows the flags; the labels keep their layout visibility.
        requireView().findViewById<ImageButton>(R.id.choose_pic_ib).visibility =
            if (showTakePic) View.VISIBLE else View.GONE

        requireView().findViewById<ImageButton>(R.id.take_video_ib).visibility =
            if (showTakeVideo) View.VISIBLE else View.GONE

        requireView().findViewById<ImageButton>(R.id.import_video_ib).visibility =
            if (showImportVideo) View.VISIBLE else View.GONE

        // Listeners first, then animation; both look views up through requireView, which has a
        // view from this point on.
        bindClickListeners()
        playEntranceAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setOnMenuClickListener(listener: OnMenuClickListener): PublishInfoFragment {
        this.onMenuClickListener = listener
        return this
    }


    private val cornerOffset = 52.5f
    /**
     * Start delays that stagger the entrance: import rows start at once, video rows after 100 ms,
     * picture rows after 200 ms.
     */
    private val sShortDelay: Long = 100
    private val sLongDelay: Long = 200

    private fun playEntranceAnimation() {

        val publishAnim =
            PropertyValuesHolder.ofFloat(
                "rotation",
                0f,
                225f
            )

        // A 200 ms decelerating spin; repeatCount 0 means it plays once, so the REVERSE mode has
        // no effect and backward play comes from reverse().
        publishBtnAnimator = ObjectAnimator.ofPropertyValuesHolder(
            requireView().findViewById<ImageButton>(R.id.publish_ib),
            publishAnim
        ).apply {
            duration = 200
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = 0
            interpolator = DecelerateInterpolator()
        }

        takePhotoTextAnimator =
            createFadeScaleAnimator(requireView().findViewById<TextView>(R.id.take_picture_tv), sLongDelay)
        takePhotoBtnAnimator =
            createFadeScaleAnimator(requireView().findViewById<ImageButton>(R.id.choose_pic_ib), sLongDelay)

        takeVideoTextAnimator =
            createFadeScaleAnimator(requireView().findViewById<ImageButton>(R.id.take_video_ib), sShortDelay)
        takeVideoBtnAnimator =
            createFadeScaleAnimator(requireView().findViewById<TextView>(R.id.take_video_tv), sShortDelay)

        importVideoTextAnimator =
            createFadeScaleAnimator(requireView().findViewById<ImageButton>(R.id.import_video_ib))
        importVideoBtnAnimator =
            createFadeScaleAnimator(requireView().findViewById<TextView>(R.id.import_video_tv))

        // The publish spin always runs; each row pair starts only when its flag is true, matching
        // the visibility set in onViewCreated.
        publishBtnAnimator?.start()
        if (showTakePic) {
            takePhotoTextAnimator?.start()
            takePhotoBtnAnimator?.start()
        }

        if (showTakeVideo) {
            takeVideoTextAnimator?.start()
            takeVideoBtnAnimator?.start()
        }

        if (showImportVideo) {
            importVideoTextAnimator?.start()
            importVideoBtnAnimator?.start()
        }

    }


    private fun bindClickListeners() {
        // Labels forward to their button's performClick, so the permission and account checks live
        // in one handler per action.
        requireView().findViewById<TextView>(R.id.take_picture_tv).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.choose_pic_ib).performClick()
        }

        requireView().findViewById<TextView>(R.id.take_video_tv).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.take_video_ib).performClick()
        }

        requireView().findViewById<TextView>(R.id.import_video_tv).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.import_video_ib).performClick()
        }

        requireView().findViewById<ImageButton>(R.id.choose_pic_ib).setOnClickListener {
            // With the permission already granted the action runs at once; otherwise it runs only
            // after the request in runWithStoragePermission is granted.
            if (!lacksStoragePermission()) {
                choosePicture()
            } else {
                runWithStoragePermission {
                    choosePicture()
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.take_video_ib).setOnClickListener {
            if (!lacksStoragePermission()) {
                takeVideo()
            } else {
                runWithStoragePermission {
                    takeVideo()
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.import_video_ib).setOnClickListener {
            if (!lacksStoragePermission()) {
                importVideo()
            } else {
                runWithStoragePermission {
                    importVideo()
                }
            }
        }

        // The backdrop and the publish button both close the menu through the reversed animation
        // rather than an immediate dismiss.
        requireView().findViewById<ConstraintLayout>(R.id.root_container).setOnClickListener {
            reverseAndDismiss()
        }
        requireView().findViewById<ImageButton>(R.id.publish_ib).setOnClickListener {
            reverseAndDismiss()
        }
    }

    /**
     * Rows play back from their current state toward invisible and zero size; only the publish
     * spin carries a listener, so dismissal waits for its 225 to 0 rotation.
     */
    private fun reverseAndDismiss() {
        if (showTakePic) {
            takePhotoTextAnimator?.reverse()
            takePhotoBtnAnimator?.reverse()
        }

        if (showTakeVideo) {
            takeVideoTextAnimator?.reverse()
            takeVideoBtnAnimator?.reverse()
        }

        if (showImportVideo) {
            importVideoTextAnimator?.reverse()
            importVideoBtnAnimator?.reverse()
        }
        publishBtnAnimator?.apply {

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    // Fires when the backward spin ends; onDismiss then reports onClose.
                    dismiss()
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationRepeat(animation: Animator?) {}
            })

            reverse()
        }
    }

    /**
     * Builds one 200 ms decelerating fade-scale for target; startDelay defaults to 0, which the
     * import rows use.
     */
    private fun createFadeScaleAnimator(target: View, startDelay: Long = 0): ObjectAnimator {
        return ObjectAnimator.ofPropertyValuesHolder(target, alphaPvh, scaleXPvh, scaleYPvh).apply {
            duration = 200
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = 0
            interpolator = DecelerateInterpolator()
            setStartDelay(startDelay)
        }
    }



    /**
     * Returns true after sending a guest to login, telling the caller to stop.
     */
    private fun redirectIfGuest(): Boolean {
        if (Utils.isGuestUser()) {
            Utils.gotoLogin(requireContext())
            return true
        }
        return false
    }

    /**
     * Same contract: true means the bind screen was opened and the action must stop.
     */
    private fun ensureCellPhoneBound(): Boolean {
        if (!UserManager.hasBindCellPhone()) {
            ActivityUtils.startActivity(Intent(requireContext(), BindCellPhoneActivity::class.java))
            return true
        }
        return false
    }

    private fun importVideo() {
        // The guest check short-circuits, so a guest never reaches the bind check; on either
        // redirect the menu stays open and no callback fires.
        if (redirectIfGuest() || ensureCellPhoneBound()) return
        launchImportEditor()
        onMenuClickListener?.onImportVideo()
        dismiss()
    }

    private fun choosePicture() {
        if (redirectIfGuest() || ensureCellPhoneBound()) return
        openTextEditor()
        onMenuClickListener?.onChoosePicture()
        dismiss()
    }

    private fun takeVideo() {
        if (redirectIfGuest() || ensureCellPhoneBound()) return
        launchRecorder()
        onMenuClickListener?.onTakeVideo()
        dismiss()
    }

    /**
     * Center gravity is set only around this showLong call, then setGravity is called again with
     * -1 values.
     */
    private fun showErrorToast() {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showLong("异常异常！异常异常！异常异常！异常异常！异常异常！异常异常！异常异常！异常异常！")
        ToastUtils.getDefaultMaker().setGravity(-1, -1, -1)
    }

    private fun launchImportEditor() {
        // All values go straight to the editor builder: 25 fps and GOP 125, with ratio 2 and
        // bitrate 0 left to that library to interpret.
        val importParam = AlivcEditInputParam.Builder()
            .setRatio(2)
            .setScaleMode(LittleVideoParamConfig.Editor.VIDEO_SCALE)
            .setVideoQuality(LittleVideoParamConfig.Editor.VIDEO_QUALITY)
            .setFrameRate(25)
            .setGop(125)
            .setBitrate(0)
            .build()

        MediaActivity.startImport(
            requireContext(),
            importParam
        )
    }

    private fun openTextEditor() {
        ActivityUtils.startActivity(Intent(requireContext(), TextEditActivity::class.java))
    }

    private fun launchRecorder() {
        // Recording is capped at 60 * 3 * 1000 = 180000 ms, three minutes, and needs at least 5000
        // ms, five seconds.
        val recordParam = AlivcRecordInputParam.Builder()
            .setResolutionMode(3)
            .setRatioMode(2)
            .setMaxDuration((60 * 3 * 1000).toInt())
            .setMinDuration(5000)
            .setVideoQuality(LittleVideoParamConfig.Recorder.VIDEO_QUALITY)
            .setGop(5)
            .setVideoCodec(LittleVideoParamConfig.Recorder.VIDEO_CODEC)
            .build()

        AlivcSvideoRecordActivity.startRecord(requireContext(), recordParam)
    }


    /**
     * Checks only WRITE_EXTERNAL_STORAGE; true means it is not yet granted.
     */
    private fun lacksStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Hands block to the quickpermissions runWithPermissions call on the fragment's context, which
     * requests the permission and runs block once it is granted.
     */
    private fun runWithStoragePermission(block: () -> Unit) {
        context.runWithPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) {
            block()
        }
    }

}
