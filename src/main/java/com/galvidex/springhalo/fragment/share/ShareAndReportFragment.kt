/*
 * Shows a bottom sheet for one document with three share buttons, a bookmark toggle, and either a
 * report link or a delete action. The caller builds the sheet with newInstance, which packs values
 * into the arguments Bundle; onCreate copies them into fields, and onViewCreated wires each button
 * from those fields. The share, bookmark and report buttons send guest users to login first, and
 * sharing is refused while status is 1. Bookmark results come back through the LikeAndFavorView
 * overrides, which rewire the button, write a log entry and post an EventBus event carrying docId
 * and itemPosition.
 */
package com.galvidex.springhalo.fragment.share

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.aliyun.svideo.base.UIConfigManager.setImageResourceConfig
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.dialog.BottomDialog
import com.galvidex.springhalo.eventlistener.BookmarkDoc
import com.galvidex.springhalo.eventlistener.CanceledBookmarkDoc
import com.galvidex.springhalo.eventlistener.CloseDoc
import com.galvidex.springhalo.eventlistener.DeleteEvent
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.presenter.LikeAndFavorPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.ImageEffect
import com.galvidex.springhalo.utils.ScoreManager
import com.galvidex.springhalo.utils.Utils.gotoLogin
import com.galvidex.springhalo.utils.Utils.isGuestUser
import com.galvidex.springhalo.utils.Utils.showToast
import com.galvidex.springhalo.view.LikeAndFavorView
import com.mob.MobSDK
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * The sheet implements LikeAndFavorView, so each LikeAndFavorPresenter built in a click listener
 * can be handed this fragment as its view. The bookmark button changes after the first draw only
 * in favorSuccess and unFavorSuccess.
 */
class ShareAndReportFragment : BottomDialog(), LikeAndFavorView {
    /**
     * Adds nothing beyond the base class teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    //文档id
    private var docId = ""

    //分享弹框的图片的链接
    private var imageUrl = ""

    //分享弹框分享出去的链接
    private var shareUrl = ""

    //是否是视频的判断位
    private var isVideo = false

    //是否是自己的内容的判断位(是的话显示删除,不是的话显示举报)
    private var isMySelf = false

    //举报的页面的tracker
    private var tracker = ""

    //举报的用户id
    private var userIdReport = ""

    //分享id
    private var shareId = ""

    //点击分享时候的分享的标题
    private var title = ""

    //文档的作者的名字
    private var userName = ""

    //入口:0表示普通文档,1表示审核中文档
    private var status = 0

    //是否被收藏
    private var isBookmarked = false

    //日志:ItemType枚举值
    private var itemType = ""

    //log:具体的channel
    private var logChannel = ""

    //是否是审核中,true表示不是审核中,false表示审核中
    private fun isNotUnderReview() = status != 1

    //recordEvent分享事件
    private fun recordShareEvent() {
        // Both share paths call this before any SDK result arrives, so a share is logged even when
        // the user later cancels or the share fails. The item type here comes from isVideo, not
        // from the itemType argument that the bookmark logs use.
        FireLog.recordEvent(
            itemId = docId,
            itemType = (if (isVideo) ItemType.VIDEO else ItemType.RICH_TEXT).value,
            channel = logChannel,
            tracker = tracker,
            action = LogAction.SHARE
        )
    }

    //设置删除的点击事件和功能
    private fun setupDeleteOption() {
        // The same report_tv view that other users' content uses for reporting is relabelled and
        // given a new icon when isMySelf is true.
        val reportBtn = holderView.findViewById<TextView>(R.id.report_tv)
        reportBtn.text = "删除"
        // The drawable goes in the second, top slot, so the icon sits above the text.
        reportBtn.setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(R.drawable.icon_share_delete, null),
            null,
            null
        )
        reportBtn.setOnClickListener {
            // This path has no guest check, because it is wired only for the user's own content.
            // The response goes through handleResult and the shared scheduler transformer before
            // it reaches the observer.
            NetworkManager.getRequest().deleteDoc(docId)
                .compose(ResponseTransformer.handleResult<Any>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // On success the code posts CloseDoc, then ReLoad, then a DeleteEvent with
                    // docId and the caller's itemPosition, and dismisses the sheet last.
                    override fun onNext(t: Any) {
                        LogUtils.i("删除成功")
                        EventBus.getDefault().post(CloseDoc())
                        EventBus.getDefault().post(ReLoad())
                        EventBus.getDefault()
                            .post(DeleteEvent(docId, itemPosition))
                        dismiss()
                    }

                    // A failure only shows a toast. The sheet stays open, so the user can tap
                    // delete again.
                    override fun onError(e: Throwable) {
                        showToast("删除失败")
                    }
                })
        }
    }

    //设置举报的点击事件和功能
    private fun setupReportOption() {
        val reportBtn = holderView.findViewById<TextView>(R.id.report_tv)
        // Guests go to login and no page opens. Other users get the report web page, with docId,
        // tracker and userIdReport passed as query parameters.
        reportBtn.setOnClickListener {
            //需要判断是否是游客操作
            if (isGuestUser()) {
                gotoLogin(requireContext())
                return@setOnClickListener
            } else {
                val url = "https://h5.example/src/views/contentReport-reason.html?documentId=$docId&tracker=$tracker&userId=${userIdReport}&platform=2"
                WebViewActivity.showActivity(
                    context = context, url = url, title = "举报内容"
                )

            }
        }
    }

    //收藏成功
    override fun favorSuccess() {
        // After a successful bookmark, the button shows the bookmarked text and icon. Its listener
        // is replaced so that it passes true to setFavor, the same meaning that isBookmarked has
        // in onViewCreated, so the flag follows the current state after each toggle.
        val bookBtn = holderView.findViewById<TextView>(R.id.add_book_mark_tv)
        bookBtn.text = getString(R.string.has_bookmarked)
        setImageResourceConfig(bookBtn, 1, 0, R.drawable.icon_fav_checked)
        bookBtn.setOnClickListener {
            if (isGuestUser()) {
                gotoLogin(requireContext())
                return@setOnClickListener
            }
            LikeAndFavorPresenter(this).setFavor(true, docId)
        }
        // Bookmark logs use the itemType argument as the caller gave it, which defaults to an
        // empty string.
        FireLog.recordEvent(
            itemId = docId,
            itemType = itemType,
            channel = logChannel,
            tracker = tracker,
            action = LogAction.BOOKMARK
        )
        EventBus.getDefault().post(BookmarkDoc(docId, itemPosition))
    }

    /**
     * Image size from the arguments; it is 0 when the caller does not supply it.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default of empty string, false or 0, so a sheet
        // built without newInstance has an empty docId. Each key here must match, character for
        // character, the key written in newInstance.
        arguments?.let {
            this.isVideo = it.getBoolean("is_video_choose", false)
            this.docId = it.getString("id", "")
            this.imageUrl = it.getString("image_url_mini", "")
            this.shareUrl = it.getString("h5url", "")
            this.isMySelf = it.getBoolean("is_my_self", false)
            this.tracker = it.getString("trakcer", "")
            this.userIdReport = it.getString("user_id", "")
            this.shareId = it.getString("share_id", "")
            this.title = it.getString("sharl_title", "")
            this.userName = it.getString("user_name", "") ?: ""
            this.logChannel = it.getString("log_channel", "") ?: ""
            this.status = it.getInt("status", 0)
            this.imageWidth = it.getInt("imageWidth", 0)
            this.imageHeight = it.getInt("imageHeight", 0)
            this.isBookmarked = it.getBoolean("is_bookmarked", false)
            this.itemType = it.getString("item_type", "")
            // itemPosition is declared at the end of the class, but it is filled here like the
            // other fields.
            this.itemPosition = it.getInt("item_position", 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancel only dismisses the sheet and writes no log event.
        holderView.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
            dismiss()
        }

        // Every share button runs the same gate: guests go to login, content with status 1 gets
        // the review toast, and only after that does sharing start.
        holderView.findViewById<TextView>(R.id.weiChat_circle_tv).setOnClickListener {
            if (isGuestUser()) {
                gotoLogin(requireContext())
                return@setOnClickListener
            }
            if (isNotUnderReview()) {
                // The Moments button goes through shareToPlatform, which shares by image URL. The
                // WeChat friends button below takes a separate path and shares a mini-program card
                // instead.
                shareToPlatform(WechatMoments.NAME)
            } else ToastUtils.showShort("内容审核中，请稍后刷新再试")
        }
        holderView.findViewById<TextView>(R.id.weiChat_tv).setOnClickListener {
            if (isGuestUser()) {
                gotoLogin(requireContext())
                return@setOnClickListener
            }
            if (isNotUnderReview()) {
                // The isVideo field is passed here; the parameter of the same name in
                // shareWeChatMini shadows it.
                shareWeChatMini(isVideo)
            } else ToastUtils.showShort("内容审核中，请稍后刷新再试")
        }

        holderView.findViewById<TextView>(R.id.weibo_tv).setOnClickListener {
            if (isGuestUser()) {
                gotoLogin(requireContext())
                return@setOnClickListener
            }
            if (isNotUnderReview()) {
                shareToPlatform(SinaWeibo.NAME)
            } else ToastUtils.showShort("内容审核中，请稍后刷新再试")
        }
        // The first state comes only from the isBookmarked argument. Later changes reach the view
        // through favorSuccess and unFavorSuccess, not through this field.
        val bookBtn = holderView.findViewById<TextView>(R.id.add_book_mark_tv)
        bookBtn.text = if (isBookmarked) {
            StringUtils.getString(R.string.has_bookmarked)
        } else StringUtils.getString(R.string.fav_str)

        // The arguments match those used in favorSuccess and unFavorSuccess, so all three draw the
        // icon in the same slot.
        setImageResourceConfig(
            bookBtn,
            1,
            0,
            if (isBookmarked) R.drawable.icon_fav_checked else R.drawable.icon_fav_normal
        )
        bookBtn.setOnClickListener {
            if (isGuestUser()) {
                gotoLogin(requireContext())
                return@setOnClickListener
            }
            // The flag is read from isBookmarked, which nothing in this class changes after
            // onCreate. Once a presenter callback replaces this listener, the flag comes from that
            // callback instead.
            LikeAndFavorPresenter(this).setFavor(isBookmarked, docId)
        }
        // Exactly one of these two setups is applied to report_tv, chosen by isMySelf.
        if (!isMySelf) {
            setupReportOption()
        } else {
            setupDeleteOption()
        }
    }

    /**
     * The layout must contain every id that this class looks up through holderView.
     */
    override fun getLayout(): Int {
        return R.layout.fragment_share_and_report
    }

    //收藏失败
    override fun favorFail() {

    }

    //隐藏loading
    override fun hideLoading() {

    }

    //显示loading
    override fun showLoading() {

    }

    //点赞失败
    override fun likeFail() {

    }

    //点赞成功
    override fun likeSuccess() {

    }

    //取消点赞成功
    override fun unLikeSuccess() {

    }

    //显示错误toast
    override fun showError(e: Throwable) {
        // ApiException and NetWorkException show their displayMessage. Any other exception shows
        // its message, or nothing at all when that message is null.
        when (e) {
            is ApiException -> showToast(e.displayMessage);
            is NetWorkException -> showToast(e.displayMessage)
            else -> if (e.message != null) showToast(e.message!!)
        }
    }

    //取消收藏成功
    override fun unFavorSuccess() {
        // This mirrors favorSuccess: normal text and icon, a listener that now passes false, a
        // CANCEL_BOOKMARK log entry and a CanceledBookmarkDoc event.
        val bookBtn = holderView.findViewById<TextView>(R.id.add_book_mark_tv)
        bookBtn.text = getString(R.string.fav_str)
        setImageResourceConfig(bookBtn, 1, 0, R.drawable.icon_fav_normal)
        bookBtn.setOnClickListener {
            if (isGuestUser()) {
                gotoLogin(requireContext())
                return@setOnClickListener
            }
            LikeAndFavorPresenter(this).setFavor(false, docId)
        }
        FireLog.recordEvent(
            itemId = docId,
            itemType = itemType,
            channel = logChannel,
            tracker = tracker,
            action = LogAction.CANCEL_BOOKMARK
        )
        EventBus.getDefault().post(CanceledBookmarkDoc(docId, itemPosition))
    }

    //点击分享调用分享功能图文类型的分享并转码
    private fun shareWeChatMini(isVideo: Boolean) {
        // The share is logged before the cover image loads, so a failed image load still counts as
        // a share in the log.
        this.recordShareEvent()
        // The share sheet is built only after the cover bitmap arrives. The load starts with
        // submit, so no view target is involved.
        Glide.with(this).asBitmap().load(imageUrl).listener(object : com.bumptech.glide.request.RequestListener<android.graphics.Bitmap> {
            //加载成功
            override fun onResourceReady(
                resource: android.graphics.Bitmap?,
                model: Any?,
                target: Target<android.graphics.Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                //加载的bitmap不为空的话进行某些操作
                resource?.let {
                    //构造分享所需要的函数
                    val oks = OnekeyShare()
                    //getPostShareTitle点击分享之后得到的分享标题
                    val postShareTitle =
                        ShareContent.getPostShareTitle(title, userName, Wechat.NAME)
                    //这个是固定的,表示分享给微信好友
                    oks.setPlatform(Wechat.NAME)
                    //表示分享的标题
                    oks.setTitle(postShareTitle)
                    //微信小程序图文和视频分享不需要内容
                    oks.setText("")
                    //对图片进行压缩
                    val byteArray =
                        ImageUtils.compressByQuality(ImageEffect.clipWXMiniBitmap(resource), 128 * 1024L, false);
                    //压缩之后的ByteArray的转码成bitmap
                    val bitmap = ImageUtils.bytes2Bitmap(byteArray)
                    //分享的图片
                    oks.setImageData(bitmap)
                    // Above, the clipped cover is re-encoded by quality to at most 128 * 1024 =
                    // 131072 bytes and decoded back, so the image data handed to the SDK is the
                    // compressed copy.
                    oks.setUrl(shareUrl)
                    oks.setShareContentCustomizeCallback(object : ShareContentCustomizeCallback {
                        // This callback runs at share time and rewrites the params for the
                        // mini-program card. The path opens the video or the picture detail page
                        // depending on isVideo, and both carry docId and shareId.
                        override fun onShare(platform: Platform?, paramsToShare: Platform.ShareParams?) {
                            //分享的类型这里传11,微信的小程序
                            paramsToShare?.setShareType(11);
                            //小程序的原始id
                            paramsToShare?.setWxUserName("WX_MINI_PROGRAM_ID");
                            //分享的图片的链接的点击的跳转路径
                            if (isVideo) {
                                // For example, docId "42" with an empty shareId gives a path that
                                // ends in id=42&shareId=&type=share.
                                paramsToShare?.setWxPath("pages/details/videoDetail?id=${docId}&shareId=${shareId}&type=share")
                            } else {
                                paramsToShare?.setWxPath("pages/details/picDetail?id=${docId}&shareId=${shareId}&type=share");
                            }
                            //0代表是正式版;1代表测试版;2代表体验版
                            paramsToShare?.setWxMiniProgramType(0);
                        }
                    })
                    // The same listener shape as in shareToPlatform: only a completed share
                    // reaches ScoreManager, while cancel and error are just logged.
                    oks.callback = object : PlatformActionListener {
                        override fun onCancel(platform: Platform?, errorCode: Int) {
                            LogUtils.i("取消分享")
                        }

                        override fun onComplete(platform: Platform?, errorCode: Int, data: HashMap<String, Any>?) {
                            ScoreManager.reportShareEvent(docId);
                        }

                        override fun onError(platform: Platform?, errorCode: Int, error: Throwable?) {
                            LogUtils.e(error)
                        }
                    }
                    oks.show(context);
                }
                // Returning true marks the bitmap as handled, so Glide passes it to no target.
                // When the bitmap is null, no share sheet appears.
                return true
            }

            //加载失败
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<android.graphics.Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false leaves failure handling to Glide. The user sees no message and
                // no share starts.
                return false
            }
        }).submit()
    }

    //分享到指定的平台
    private fun shareToPlatform(s: String) {
        this.recordShareEvent()
        val oks = OnekeyShare()
        // The title is built from the document title, the author name and the chosen platform
        // name.
        val postShareTitle = ShareContent.getPostShareTitle(title, userName, s)
        oks.setPlatform(s)
        oks.setTitle(postShareTitle);
        // The image is shared by URL directly; unlike the mini-program path, it is not downloaded
        // or compressed here.
        oks.setImageUrl(imageUrl)
        //只有微博分享时设置分享文本
        if (s == SinaWeibo.NAME) oks.setText(postShareTitle)
        // Weibo gets the title as body text as well; the other platforms get only the title, the
        // image and this link.
        oks.setUrl(shareUrl)

        // A completed share is reported to ScoreManager, and cancel or error is only logged. The
        // sheet then opens with the SDK's context rather than the fragment's.
        oks.callback = object : PlatformActionListener {
            override fun onCancel(platform: Platform?, errorCode: Int) {
                LogUtils.i("取消分享")
            }

            override fun onComplete(platform: Platform?, errorCode: Int, data: HashMap<String, Any>?) {
                //给后台发送分享事件,记录数据
                ScoreManager.reportShareEvent(docId);
            }

            override fun onError(platform: Platform?, errorCode: Int, error: Throwable?) {
                LogUtils.e(error)
            }
        }
        // 启动分享GUI
        oks.show(MobSDK.getContext());
    }

    /**
     * Callers build the sheet only through newInstance, so the values survive fragment re-creation
     * inside the arguments Bundle.
     */
    companion object {
        /**
         * 创建分享和举报的弹框
         *
         * @param doc_id  文档id
         * @param isVideo 是否是视频分享或者是图文分享,当isVideo=true时表示视频分享
         * @param imageUrl 小图的链接
         * @param shareUrl 分享出去的链接
         * @param isMySelf 是否是自己的内容的判断位
         * @param tracker 举报埋点统计使用的
         * @param shareId 分享的文档id
         * @param title 文档的标题
         * @param userName 文档的作者的名字
         * @param status 入口:0表示普通文档,1表示审核中文档
         * @param imageWidth 图片的原始的宽度
         * @param imageHeight 图片的原始的高度
         * @param isBookmarked 是否被收藏
         * @param itemType  省略参数,日志:ItemType枚举值
         * @param itemPosition 省略参数,当前列表中的索引位置
         * @param logChannel 省略参数,log具体的channel
         */
        @JvmStatic
        fun newInstance(
            doc_id: String,
            isVideo: Boolean,
            imageUrl: String,
            shareUrl: String,
            isMySelf: Boolean = false,
            tracker: String = "",
            userIdReport: String = "",
            shareId: String = "",
            title: String,
            userName: String,
            status: Int = 0,
            imageWidth: Int = 0,
            imageHeight: Int = 0,
            isBookmarked: Boolean,
            itemType: String = "",
            itemPosition: Int = 0,
            logChannel: String
        ): ShareAndReportFragment {
            // Each parameter is stored under the key that onCreate reads back. For example, status
            // = 1 makes isNotUnderReview false, so all three share buttons show the review toast
            // instead of sharing. userIdReport is absent from the KDoc, but it feeds the report
            // page query.
            val fragment = ShareAndReportFragment()
            val args = Bundle()
            args.putString("id", doc_id)
            args.putBoolean("is_video_choose", isVideo)
            args.putString("image_url_mini", imageUrl)
            args.putString("h5url", shareUrl)
            args.putBoolean("is_my_self", isMySelf)
            // onCreate spells this key the same way. Changing only one side would leave tracker
            // empty without any error.
            args.putString("trakcer", tracker)
            args.putString("user_id", userIdReport)
            args.putString("share_id", shareId)
            // The title key must also stay identical in onCreate, or the share title falls back to
            // an empty string.
            args.putString("sharl_title", title)
            args.putString("user_name", userName)
            args.putInt("status", status)
            args.putInt("imageWidth", imageWidth)
            args.putInt("imageHeight", imageHeight)
            args.putBoolean("is_bookmarked", isBookmarked)
            args.putString("log_channel", logChannel)
            args.putString("item_type", itemType)
            args.putInt("item_position", itemPosition)
            // The arguments are attached before the fragment is returned, so onCreate sees them on
            // first creation and after any re-creation.
            fragment.arguments = args
            return fragment
        }
    }

/**
 * Defaults to 0, so when the argument is missing, every posted event points at the first list
 * position.
 */
private var itemPosition: Int = 0
}

/**
 * These constants hold, as values, keys that newInstance and onCreate write out as literals. A
 * constant and its literal must stay equal for callers that build the arguments with the
 * constants.
 */
const val IMAGE_HEIGHT = "imageHeight"
const val IMAGE_WIDTH = "imageWidth"
const val IMAGE_URL = "image_url_mini"
const val SHARE_URL = "h5url"
const val TITLE = "sharl_title"
const val ITEM_POSITION = "item_position"
const val ITEM_TYPE = "item_type"
const val SHARE_ID = "share_id"
const val IS_SELF = "is_my_self"
const val LOG_CHANNEL = "log_channel"
const val USER_NAME = "user_name"
const val IS_BOOKMARKED = "is_bookmarked"
const val SHOW_SHARE_SHEET = "show_share_sheet"
const val STATUS = "status"
