/*
 * Shows the same bottom share sheet for a routine, filled from arguments that newInstance stores
 * and onCreate reads back. Moments and Weibo share the cover URL, routine title and share URL
 * straight away. Plain WeChat downloads the cover with Glide and sends a compressed bitmap as a
 * mini program share that opens the routine's detail page. Both share paths first record a share
 * event through FireLog with the routine id and tracker, and a showCancel flag decides whether the
 * cancel button is shown.
 */
package com.galvidex.springhalo.fragment.share

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvidex.springhalo.R
import com.galvidex.springhalo.dialog.BottomDialog
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.ImageEffect
import com.galvidex.springhalo.utils.Utils
import com.mob.MobSDK

class ShareRoutineFragment : BottomDialog() {

    /**
     * Cover image URL, used as the image URL for Weibo and Moments and as the Glide source for the
     * WeChat bitmap.
     */
    private var routineCover = ""

    private var mRoutineId = ""

    private var mRoutineName = ""

    /**
     * Link given to every platform; it is stored under the literal key "shareurl" rather than a
     * shared constant, so the put in newInstance and the get in onCreate must change together.
     */
    private var mShareUrl = ""

    /**
     * Defaults to true both here and in onCreate, so the cancel button shows unless a caller
     * passes false.
     */
    private var showCancel = true

    //记录策略器 ID
    private var trackerId = ""

    companion object {
        @JvmStatic
        fun newInstance(
            routineCover: String,
            routineId: String,
            routineName: String,
            shareUrl: String,
            showCancel: Boolean = true,
            tracker: String?
        ): ShareRoutineFragment {
            return ShareRoutineFragment().apply {
                arguments = Bundle().apply {
                    putString(ROUTINE_COVER, routineCover)
                    putString(ROUTINE_ID, routineId)
                    putString(ROUTINE_NAME, routineName)
                    putString("shareurl", shareUrl)
                    putString(TRACKER_ID, tracker)
                    putBoolean(SHOW_CANCEL, showCancel)
                }
            }
        }
    }

    override fun getLayout() = R.layout.share_view

    /**
     * Reads each argument with a default, so a missing key yields "" (or true for showCancel), and
     * the fields never hold null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            routineCover = getString(ROUTINE_COVER, "")
            mRoutineId = getString(ROUTINE_ID, "")
            mRoutineName = getString(ROUTINE_NAME, "")
            mShareUrl = getString("shareurl", "")
            showCancel = getBoolean(SHOW_CANCEL, true)
            trackerId = getString(TRACKER_ID, "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // As in ShareFragment, each share button sends guests to login before any share event is
        // recorded.
        holderView.findViewById<TextView>(R.id.weiChat_circle_tv).setOnClickListener {
            if (Utils.isGuestUser()) {
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            shareToPlatform(WechatMoments.NAME)
        }
        holderView.findViewById<TextView>(R.id.weiChat_tv).setOnClickListener {
            if (Utils.isGuestUser()) {
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            shareRoutineToWeChat()
        }

        this.holderView.findViewById<TextView>(R.id.weibo_tv).setOnClickListener {
            if (Utils.isGuestUser()) {
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            shareToPlatform(SinaWeibo.NAME)
        }
        this.holderView.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
            dismiss()
        }

        // Applied after the listeners are set; a GONE cancel button keeps its listener but cannot
        // be tapped.
        requireView().findViewById<TextView>(R.id.cancel_tv).visibility =
            if (showCancel) View.VISIBLE else View.GONE
    }

    /**
     * Logs a SHARE action for this routine under the routine-detail channel; it runs before any
     * share UI, so it counts taps that pass the guest check whether or not the share completes.
     */
    private fun recordShareEvent() {
        FireLog.recordEvent(
            itemId = mRoutineId,
            itemType = ItemType.ROUTINE.value,
            channel = LogChannel.ROUTINE_DETAIL.value,
            tracker = trackerId,
            action = LogAction.SHARE
        )
    }

    /**
     * Records the event, then loads the cover as a Bitmap; the share sheet opens only from
     * onResourceReady, so nothing appears if the load fails.
     */
    private fun shareRoutineToWeChat() {
        recordShareEvent()
        Glide.with(this)
            .asBitmap()
            .load(routineCover)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves the failure to Glide's normal handling.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource != null) {
                        OnekeyShare().apply {
                            setPlatform(Wechat.NAME)
                            setTitle(ShareContent.getRoutineInfoShareTitle(mRoutineName, Wechat.NAME))
                            setText("")
                            // Same compression as the user-card path: the
                            // ImageEffect.clipWXMiniBitmap result is capped at 131072 bytes, then
                            // decoded back to a Bitmap without recycling the source.
                            setImageData(
                                ImageUtils.bytes2Bitmap(
                                    ImageUtils.compressByQuality(
                                        ImageEffect.clipWXMiniBitmap(
                                            resource
                                        ), 128 * 1024.toLong(), false
                                    )
                                )
                            )
                            setUrl(mShareUrl)
                            // Rewrites the WeChat params into a mini program share; the routine id
                            // fills both id and shareId, e.g. id 42 gives the path
                            // pages/details/routineDetail?id=42&shareId=42&type=share.
                            setShareContentCustomizeCallback(object : ShareContentCustomizeCallback {
                                override fun onShare(
                                    platform: Platform?,
                                    params: Platform.ShareParams?
                                ) {
                                    params?.apply {
                                        // mini program share type
                                        shareType = 11
                                        setWxUserName("YOUR_MINI_PROGRAM_ID")
                                        setWxPath(
                                            "pages/details/routineDetail?" +
                                                    "id=${mRoutineId}" +
                                                    "&shareId=${mRoutineId}" +
                                                    "&type=share"
                                        )
                                        setWxMiniProgramType(0)
                                    }
                                }
                            })
                            show(context)
                        }
                    }
                    // Returns false, unlike the user-card path, so Glide also delivers the bitmap
                    // to the submitted target after the sheet is opened.
                    return false
                }
            })
            .submit()
    }

    /**
     * Same direct share as ShareFragment's shareToPlatform, but with the routine title, the cover
     * URL and the caller-provided share URL; Weibo alone also gets the title as body text.
     */
    private fun shareToPlatform(platform: String) {
        recordShareEvent()
        OnekeyShare().apply {
            setPlatform(platform)
            val title = ShareContent.getRoutineInfoShareTitle(mRoutineName, platform)
            setTitle(title)
            if (platform == SinaWeibo.NAME) {
                setText(title)
            }
            setImageUrl(routineCover)
            setUrl(mShareUrl)
            show(MobSDK.getContext())
        }
    }
}
