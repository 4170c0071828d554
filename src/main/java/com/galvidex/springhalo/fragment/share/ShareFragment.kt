/*
 * Shows a bottom share sheet for the signed-in user's own card and hands each choice to the
 * OnekeyShare sheet. Moments and Weibo go straight through shareToPlatform with the preview image
 * URL passed to newInstance. The WeChat button first asks NetworkManager for a ShareCard,
 * downloads its shareImage with Glide, and shares the bitmap through WeChatShareCustomizer.
 * Arguments written by newInstance are read back in onCreate under the same keys, so the fields
 * are filled before onViewCreated wires the buttons. The card request's Disposable is kept so
 * onDestroyView can cancel it.
 */
package com.galvidex.springhalo.fragment.share

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.ShareCard
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.dialog.BottomDialog
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.ImageEffect
import com.galvidex.springhalo.utils.Utils
import com.mob.MobSDK
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Bottom dialog for sharing the current user's card to WeChat, WeChat Moments or Weibo.
 */
class ShareFragment : BottomDialog() {

    companion object {
        @JvmStatic
        fun newInstance(imgUrl: String, shareId: String = "", name: String): ShareFragment {
            return ShareFragment().apply {
                arguments = Bundle().apply {
                    putString("image_url_mini", imgUrl)
                    putString("share_id", shareId)
                    putString("user_nick_name", name)
                }
            }
        }
    }

    private var imageUrl: String = ""
    private var shareId: String = ""
    private var userNickName = ""
    /**
     * Set in onSubscribe and disposed in onDestroyView, so a card response arriving after the view
     * is gone does not start a Glide load or a share.
     */
    private var cardDisposable: Disposable? = null
    /**
     * Fetches the share card for UserManager.user.id, applying ResponseTransformer.handleResult
     * and then the schedulers before subscribing; only onNext continues to
     * downloadAndShareImageToWeChat, and errors are only logged.
     */
    private fun shareUserCard() {
        val userId = UserManager.user.id
        NetworkManager.request.getShareUserCardImage(userId)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(object : Observer<ShareCard> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    cardDisposable = d
                }

                override fun onNext(t: ShareCard) {
                    downloadAndShareImageToWeChat(t)
                }

                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                }

            })
    }

    override fun getLayout() = R.layout.share_view

    override fun onDestroyView() {
        cardDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString with a default returns "" when a key is missing or was stored as null, and
        // when arguments itself is null the fields keep their "" initial values, so none of them
        // is ever null.
        arguments?.apply {
            imageUrl = getString("image_url_mini", "")
            shareId = getString("share_id", "")
            userNickName = getString("user_nick_name", "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each share button checks for a guest first and sends them to login instead of sharing;
        // only cancel skips the check.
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
            // Unlike the other two buttons, plain WeChat does not open the sheet at once: it waits
            // on the card request and then on the image download.
            shareUserCard()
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
    }

    private fun downloadAndShareImageToWeChat(card: ShareCard) {
        LogUtils.i(card)
        Glide.with(this)
            .asBitmap()
            .load(card.shareImage)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves the failure to Glide's normal handling; no share
                    // sheet is opened when the image cannot load.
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
                        // Appends to the user's stored shareUrl with "&", so that value must
                        // already hold a query; e.g. shareUrl "…?userId=7" with shareId 7 yields
                        // "…?userId=7&aimUserId=7&platform=2".
                        val url =
                            UserManager.user.shareUrl + "&aimUserId=" + UserManager.user.shareId + "&platform=2"
                        OnekeyShare().apply {
                            setPlatform(Wechat.NAME)
                            setTitle(UserManager.user.nickName)
                            setText("")
                            // The bitmap from ImageEffect.clipWXMiniBitmap is compressed by
                            // quality to at most 128 * 1024 = 131072 bytes and decoded back to a
                            // Bitmap; recycle is false, so the source bitmap is not recycled.
                            setImageData(
                                ImageUtils.bytes2Bitmap(
                                    ImageUtils.compressByQuality(
                                        ImageEffect.clipWXMiniBitmap(
                                            resource
                                        ), 128 * 1024.toLong(), false
                                    )
                                )
                            )
                            LogUtils.d("toShareUrl:$url")
                            setUrl(url)
                            // WeChatShareCustomizer rewrites the params into a mini program share
                            // pointing at the current user's page just before sending.
                            setShareContentCustomizeCallback(WeChatShareCustomizer)
                            show(context)
                        }
                    }
                    // Returning true marks the resource as handled, so Glide does not also deliver
                    // it to the submitted target.
                    return true
                }
            })
            .submit()
    }

    /**
     * Shares at once with the preview image URL from the arguments; the title comes from
     * ShareContent with the platform name, and only Weibo also receives it as body text.
     */
    private fun shareToPlatform(platform: String) {
        OnekeyShare().apply {
            setPlatform(platform)
            val title = ShareContent.getUserInfoShareTitle(
                userNickName,
                UserManager.user.documentNum,
                platform
            )
            setTitle(title)
            if (platform == SinaWeibo.NAME) {
                setText(title)
            }
            // shareId fills both userId and aimUserId, e.g. shareId 7 gives
            // "…userShare.html?userId=7&aimUserId=7&platform=2".
            val url = "https://h5.share.example/src/views/userShare.html?userId=" +
                    UserManager.user.shareId + "&aimUserId=" +
                    UserManager.user.shareId + "&platform=2"
            setUrl(url)
            setImageUrl(imageUrl)
            // Uses the MobSDK context, whereas the WeChat path uses the fragment's context at the
            // time the image arrives.
            show(MobSDK.getContext())
        }
    }
}
