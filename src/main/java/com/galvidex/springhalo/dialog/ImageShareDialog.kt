/*
 * Full-screen activity that previews an image from a URL and lets the user share it to WeChat
 * friends, WeChat Moments or Sina Weibo, or save it to the device. showActivity packs the URL,
 * tracker, routine id and two flags into the intent, and initViews reads them back in onCreate.
 * From is_diploma, initViews picks the log channel and event code. Each share button loads the
 * image as a Bitmap through Glide; once the bitmap is ready, the button records a share event
 * through logShareEvent and hands the bitmap to OnekeyShare. Tapping the background, either cancel
 * control or the image closes the activity.
 */
package com.galvidex.springhalo.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.galvidex.springhalo.R
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.GlideUtil
import com.mob.MobSDK
import kotlinx.android.synthetic.main.image_share_layout.*

class ImageShareDialog : AppCompatActivity() {
    // Filled from the intent in initViews; decides which log channel and event code logShareEvent
    // reports.
    private var isDiploma = false
    // Set only in initViews, which must run before any share click so the event carries the right
    // channel.
    private var logChannel: String = ""
    private var eventCode: String = ""
    // Empty when the extra is missing, so the share event is then logged with an empty item id.
    private var routineId: String = ""
    private fun initViews() {
        // showActivity always writes this extra (an empty string by default), so launching through
        // it keeps the non-null assertion from throwing.
        val imageUrl: String = intent.getStringExtra("image_url_mini")!!
        // Defaults to true, so the share sheet shows unless the caller asks to hide it.
        val showSheet: Boolean = intent.getBooleanExtra("show_share_sheet", true)
        GlideUtil.loadImage(this, imageUrl, RequestOptions().centerInside(), cover_image_iv)
        val intent = intent
        isDiploma = intent.getBooleanExtra("is_diploma", false)
        routineId = intent.getStringExtra("routine_id") ?: ""
        // The diploma (result) view logs under ROUTINE_MY_RESULT with code "702"; any other image
        // logs under ROUTINE_DETAIL with "701".
        logChannel = if (isDiploma) LogChannel.ROUTINE_MY_RESULT.value else LogChannel.ROUTINE_DETAIL.value
        eventCode = if (isDiploma) "702" else "701"
        // GONE removes the sheet from layout, leaving only the preview and its close taps.
        bottom_sheet_cl.visibility = if (showSheet) View.VISIBLE else View.GONE
        root_view.setOnClickListener { finish() }
        cancel.setOnClickListener { finish() }
        cancel_tv.setOnClickListener { finish() }
        cover_image_iv.setOnClickListener { finish() }
        // Share buttons do not finish the activity, so the user can share to more than one
        // platform in turn.
        weiChat_circle_tv.setOnClickListener {
            // The bitmap is fetched again on every tap. submit() runs the load without a view
            // target, and the listener does the sharing.
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Sharing and its log entry happen only on a successful load; a failed
                        // load does nothing visible and records no event.
                        if (null != resource) {
                            shareBitmapTo(resource, WechatMoments.NAME)
                        }
                        // Returning false leaves the result to Glide's normal handling instead of
                        // consuming it here.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // False lets Glide go on with its default failure handling; no error
                        // reaches the user.
                        return false
                    }
                })
                .submit()
        }
        // WeChat friends go through shareBitmap, which is fixed to Wechat.NAME; the other two
        // buttons pass their platform to shareBitmapTo.
        weiChat_tv.setOnClickListener {
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (null != resource) {
                            shareBitmap(resource)
                        }
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .submit()
        }
        weibo_tv.setOnClickListener {
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (null != resource) {
                            shareBitmapTo(resource, SinaWeibo.NAME)
                        }
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .submit()
        }

        // Starts the download through GlideUtil and closes at once, so the download must not
        // depend on this activity staying open.
        save_to_local_tv.setOnClickListener {
            GlideUtil.downloadImageWithUrl(this, imageUrl)
            finish()
        }
    }

    // The routine is the item and the event code the control; the tracker id is read from the intent each time.
    private fun logShareEvent() {
        FireLog.recordEvent(
            itemId = routineId,
            itemType = ItemType.ROUTINE.value,
            controlId = eventCode,
            channel = logChannel,
            tracker = intent.getStringExtra("tracker_id"),
            action = LogAction.SHARE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_share_layout)
        // Stretches the window to full screen so root_view covers the whole screen and catches
        // taps that close it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initViews()
    }

    // Logs first, then opens OnekeyShare for WeChat friends with the bitmap as image data, using
    // the Mob SDK context and not this activity.
    private fun shareBitmap(resource: Bitmap) {
        logShareEvent()
        val oks = OnekeyShare()
        oks.setPlatform(Wechat.NAME)
        oks.setImageData(resource)
        oks.show(MobSDK.getContext())
    }

    // Same steps as shareBitmap, with the target platform passed in as a name constant such as
    // WechatMoments.NAME or SinaWeibo.NAME.
    private fun shareBitmapTo(resource: Bitmap, platform: String) {
        logShareEvent()
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        oks.setImageData(resource)
        oks.show(MobSDK.getContext())
    }

    companion object {
        /**
         * Entry point for callers. Every extra initViews reads is written here, including
         * defaults, so the activity finds the keys it expects.
         */
        fun showActivity(
            context: Context,
            url: String = "",
            tracker: String = "",
            routineId: String = "",
            isDiploma: Boolean = false,
            showShare: Boolean = true
        ) {
            val intent = Intent(context, ImageShareDialog::class.java)
            intent.putExtra("image_url_mini", url)
            intent.putExtra("show_share_sheet", showShare)
            intent.putExtra("routine_id", routineId)
            intent.putExtra("tracker_id", tracker)
            intent.putExtra("is_diploma", isDiploma)
            // Started through ActivityUtils with no caller activity passed in, so the context
            // argument is used only to build the intent.
            ActivityUtils.startActivity(intent)
        }
    }
}
