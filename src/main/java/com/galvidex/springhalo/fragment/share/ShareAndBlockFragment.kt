/*
 * Bottom dialog of actions on another user's profile: report, block, share to WeChat Moments or
 * Weibo, share to WeChat as a mini program card, and cancel. onCreate reads the arguments written
 * by newInstance into fields, and onViewCreated wires one click listener per action. Every action
 * except cancel first sends guest users to login and stops. Moments and Weibo go straight to
 * shareToPlatform with the stored image URL. A WeChat share goes through showMiniProgramShare,
 * which fetches a share card, then downloadAndShareImage, which loads the card image with Glide
 * before opening the share sheet.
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
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.ShareCard
import com.galvidex.springhalo.dialog.BottomDialog
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.ImageEffect
import com.galvidex.springhalo.utils.Utils
import com.mob.MobSDK
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ShareAndBlockFragment : BottomDialog() {
    /**
     * Read with getString and no default, so it stays null when the argument is absent.
     */
    var userId: String? = null
    private var imageUrl = ""
    private var shareId = ""
    private var userName = ""
    /**
     * Passed only to ShareContent.getOtherUserInfoShareTitle to choose the share title.
     */
    private var document = 0
    private var shareUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            userId = it.getString(USER_ID)
            imageUrl = it.getString("image_url_mini", "")
            shareId = it.getString("share_id", "")
            userName = it.getString(USER_SHARE_NAME, "")
            document = it.getInt(USER_DOCUMENT, 0)
            shareUrl = it.getString(USER_SHARE_URL, "")
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_share_and_block
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This view opens the user report page in WebViewActivity, with the user id and platform=2
        // in the query string.
        holderView.findViewById<TextView>(R.id.add_book_mark_tv).setOnClickListener {
            if(Utils.isGuestUser()) {
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            val reportUrl =
                    "https://h5.app.example/src/views/contentReport-user.html?userId=${userId}&platform=2"
            WebViewActivity.showActivity(
                    this@ShareAndBlockFragment.context, reportUrl, "举报用户")
        }

        holderView.findViewById<TextView>(R.id.report_tv).setOnClickListener {
            if(Utils.isGuestUser()) {
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            // userId!! throws NullPointerException when the dialog was built without a user id.
            val param = HashMap<String, Any>()
            param.put("id", userId!!)
            NetworkManager.request.blockUser(param)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(object : Observer<Any> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        // The response value is ignored; a toast reports success here and failure
                        // in onError.
                        override fun onNext(data: Any) {
                            ToastUtils.showShort("已拉黑")
                        }

                        override fun onError(e: Throwable) {
                            ToastUtils.showShort("拉黑失败")
                        }

                        override fun onComplete() {
                        }
                    })
        }

        holderView.findViewById<TextView>(R.id.weiChat_circle_tv).setOnClickListener {
            if(Utils.isGuestUser()) {
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            shareToPlatform(WechatMoments.NAME)
        }

        holderView.findViewById<TextView>(R.id.weiChat_tv).setOnClickListener {
            if(Utils.isGuestUser()) {
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            showMiniProgramShare()
        }

        holderView.findViewById<TextView>(R.id.weibo_tv).setOnClickListener {
            if(Utils.isGuestUser()) {
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            shareToPlatform(SinaWeibo.NAME)
        }
        holderView.findViewById<TextView>(R.id.cancel_tv).setOnClickListener { dismiss() }
    }

    /**
     * Does nothing when userId is null, and a failed card request is only logged.
     */
    private fun showMiniProgramShare() {
        LogUtils.i("showShareMini: userId:$userId userName:$userName");
        userId?.let {
            NetworkManager.request.getShareUserCardImage(it)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(object : Observer<ShareCard> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(shareCard: ShareCard) {
                            // isAdded guards downloadAndShareImage's requireContext call, which
                            // would throw if the dialog was detached while the request was in
                            // flight.
                            if (isAdded) downloadAndShareImage(shareCard)
                        }

                        override fun onError(e: Throwable) {
                            LogUtils.e(e)
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    private fun downloadAndShareImage(shareCard: ShareCard) {
        LogUtils.i(shareCard);
        // submit() starts the load with no view target, so the bitmap arrives only through this
        // listener.
        Glide.with(requireContext()).asBitmap()
                .load(shareCard.shareImage)
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // Returning true marks the result as handled by the listener; a null
                        // bitmap opens no share sheet.
                        if (null != resource) {
                            // Assumes shareUrl already has a query string: "…?id=5" becomes
                            // "…?id=5&platform=2".
                            val surl = shareUrl + "&platform=2"
                            val oks = OnekeyShare()
                            oks.setPlatform(Wechat.NAME)
                            oks.setTitle(userName)
                            // The clipped bitmap is recompressed by quality to fit the byte limit
                            // passed in, then decoded back into a Bitmap; recycle is false, so the
                            // clipped bitmap is not recycled.
                            oks.setImageData(ImageUtils.bytes2Bitmap(ImageUtils.compressByQuality(
                                    ImageEffect.clipWXMiniBitmap(resource), 131072L, false)));
                            oks.setUrl(surl)
                            // The callback runs just before sending and rewrites the parameters,
                            // so WeChat receives a mini program card whose path carries userId and
                            // shareId.
                            oks.setShareContentCustomizeCallback(object : ShareContentCustomizeCallback {
                                override fun onShare(platform: Platform?, paramsToShare: Platform.ShareParams?) {
                                    paramsToShare?.apply {
                                        // WeChat mini program share type
                                        shareType = 11
                                        wxUserName = "YOUR_WX_MINI_PROGRAM_ID"
                                        wxPath = "pages/mine/others?id=${userId}&shareId=$shareId&type=share"
                                        wxMiniProgramType = 0
                                    }
                                }
                            })
                            oks.show(this@ShareAndBlockFragment.context)
                        }
                        return true
                    }

                    // Returning false leaves the failure to Glide's default handling, so no share
                    // sheet appears.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?,
                                              isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
                .submit()
    }

    /**
     * Builds a share of the user's page for one platform, using the stored image URL instead of a
     * downloaded bitmap.
     */
    private fun shareToPlatform(platformName: String) {
        val oks = OnekeyShare()
        val title = ShareContent.getOtherUserInfoShareTitle(userName, document, platformName)
        oks.setPlatform(platformName)
        oks.setTitle(title)
        // Only Weibo also gets the title as body text.
        if (platformName == SinaWeibo.NAME) {
            oks.setText(title)
        }
        // The page's userId query parameter is filled from shareId, not from userId.
        val surl = "https://h5.app.example/src/views/userShare.html?userId=${shareId}&platform=2"
        oks.setUrl(surl)
        oks.setImageUrl(imageUrl)
        // The sheet is shown with MobSDK's context, not the fragment's.
        oks.show(MobSDK.getContext())
    }

    companion object {
        /**
         * shareId has a default but is followed by required parameters, so callers skip it only
         * with named arguments; the keys must match those read in onCreate.
         */
        @JvmStatic
        fun newInstance(userIdReport: String, imgUrl: String, shareId: String = "", name:String, document:Int, shareUrl:String) =
                ShareAndBlockFragment().apply {
                    arguments = Bundle().apply {
                        putString(USER_ID, userIdReport)
                        putString("image_url_mini", imgUrl)
                        putString("share_id", shareId)
                        putString(USER_SHARE_NAME, name)
                        putInt(USER_DOCUMENT, document)
                        putString(USER_SHARE_URL, shareUrl)
                    }
                }
    }
}
