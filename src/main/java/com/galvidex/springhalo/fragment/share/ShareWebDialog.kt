/*
 * A bottom-sheet dialog that shares a JsShareObject, passed in through its arguments, to WeChat
 * Moments, WeChat chat or Weibo. newInstance stores the object in a Bundle, and onCreate reads it
 * back into shareObj. onViewCreated then wires the three platform buttons and the cancel button.
 * Each platform click passes a guest check, after which shareOnPlatform picks a sharing helper
 * from the platform name and the object's share type, then records a share event. Every helper
 * builds its ShareSDK or OnekeyShare parameters from the same shareObj fields.
 */
package com.galvidex.springhalo.fragment.share

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.JsShareObject
import com.galvidex.springhalo.dialog.BottomDialog
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.utils.ShareType
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.utils.WebUtil
import com.mob.MobSDK

class ShareWebDialog : BottomDialog() {



    /**
     * Set only in onCreate from the arguments, so reading it before then, or in a dialog built
     * without arguments, throws because the property is lateinit.
     */
    lateinit var shareObj : JsShareObject

    // 分享动态到微信
    private fun shareToWechat() {
        // Shares a web page card straight through the WeChat platform object, without the
        // OnekeyShare UI that the other helpers open. The link is passed through WebUtil
        // formatting first.
        Platform.ShareParams().apply {
            title = shareObj.shareTitle
            text = shareObj.shareContent
            url = WebUtil.getFormattedShareUrl(shareObj.url)
            shareType = Platform.SHARE_WEBPAGE
            imageUrl = shareObj.coverUrl
        }.run {
            ShareSDK.getPlatform(Wechat.NAME).share(this)
        }
    }

    // 分享动态到微博
    private fun shareToWeibo() {

        val oKeyShare = OnekeyShare()
        oKeyShare.platform = SinaWeibo.NAME
        oKeyShare.imageUrl = shareObj.coverUrl
        // Weibo gets no separate url field here: the talent title and the unformatted shareObj.url
        // are joined with a space into the post text.
        oKeyShare.text = "${ShareContent.getTalentShareTitle(shareObj,SinaWeibo.NAME)} ${shareObj.url}"
        oKeyShare.show(MobSDK.getContext())
    }


    companion object {

        @JvmStatic
        fun newInstance(obj : JsShareObject) : ShareWebDialog{
            val dialog =  ShareWebDialog()
            val args = Bundle()
            // This key must match the one read back in onCreate.
            args.putSerializable("share_js_object", obj)
            dialog.arguments = args
            return dialog
        }

    }

    override fun getLayout(): Int {
        return R.layout.share_view
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // The cast throws if the stored value is missing or is of another type.
            shareObj = getSerializable("share_js_object") as JsShareObject
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        holderView.findViewById<TextView>(R.id.weiChat_circle_tv).setOnClickListener {
            // Guest users are sent to login, and nothing is shared or logged.
            if (Utils.isGuestUser()){
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            shareOnPlatform(WechatMoments.NAME)
        }

        holderView.findViewById<TextView>(R.id.weiChat_tv).setOnClickListener {
            if (Utils.isGuestUser()){
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            shareOnPlatform(Wechat.NAME)
        }

        holderView.findViewById<TextView>(R.id.weibo_tv).setOnClickListener {
            if (Utils.isGuestUser()){
                Utils.gotoLogin(requireContext())
                return@setOnClickListener
            }
            shareOnPlatform(SinaWeibo.NAME)
        }

        holderView.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Routes first by platform, then by share type. On Moments, the three link types go to
     * shareToPlatform and talent video goes to shareMomentsVideo. On WeChat chat, user info and
     * routine event use a plain web page, while talent video and activity home page go to the mini
     * program. On Weibo, talent video gets its own text. For example, a TALENT_GROUP_VIDEO on
     * Wechat.NAME ends in shareWechatMiniProgram.
     */
    private fun shareOnPlatform(platformName: String = WechatMoments.NAME) {
        val shareType = ShareType.creator(shareObj.shareType)
        when (platformName) {
            WechatMoments.NAME -> {//微信朋友圈
                when (shareType) {
                    ShareType.ACTIVITY_USER_INFO, ShareType.ROUTINE_LIZI_EVENT, ShareType.ACTIVITY_HOME_PAGE ->
                        shareToPlatform(WechatMoments.NAME, shareType)
                    ShareType.TALENT_GROUP_VIDEO ->//达人视频分享到朋友圈
                        shareMomentsVideo(shareType)
                    else -> { }
                }
            }
            Wechat.NAME -> {//微信聊天
                when (shareType) {
                    ShareType.ACTIVITY_USER_INFO, ShareType.ROUTINE_LIZI_EVENT ->
                        shareToWechat()
                    ShareType.TALENT_GROUP_VIDEO, ShareType.ACTIVITY_HOME_PAGE ->//达人视频分享到微信小程序
                        shareWechatMiniProgram(shareType)
                    else -> { }
                }
            }
            SinaWeibo.NAME -> {//微博
                when (shareType) {
                    ShareType.ACTIVITY_USER_INFO, ShareType.ROUTINE_LIZI_EVENT, ShareType.ACTIVITY_HOME_PAGE ->
                        shareToPlatform(SinaWeibo.NAME, shareType)//除了达人视频，其他都是链接状的 链接状
                    ShareType.TALENT_GROUP_VIDEO ->//达人视频的微博的分享文案需要单独处理
                        shareToWeibo()
                    else -> { }
                }
            }
            else -> {
                LogUtils.e("非微信聊天、朋友圈、微博，检查分享平台类别传参！")
            }
        }
        // Runs after every branch, including the empty else branches and the unknown-platform log,
        // so a share event is recorded on every call.
        logShareEvent()
    }

    //分享达人视频到朋友圈
    private fun shareMomentsVideo(shareType: ShareType){
        // This when has no else, so it must name every ShareType value; adding a value to
        // ShareType will need a branch here and in the two other title helpers.
        val shareTitle = when(shareType){
            ShareType.ROUTINE_LIZI_EVENT, ShareType.ACTIVITY_HOME_PAGE,ShareType.ACTIVITY_USER_INFO ->{
                ShareContent.getEventShareTitle(shareObj, WechatMoments.NAME)
            }
            ShareType.TALENT_GROUP_VIDEO ->{
                ShareContent.getTalentShareTitle(shareObj, WechatMoments.NAME)
            }
        }
        OnekeyShare().apply {
            platform = WechatMoments.NAME
            setTitle(shareTitle)
            setImageUrl(shareObj.coverUrl)
            setVideoUrl(WebUtil.getFormattedShareUrl(shareObj.url))
        }.run {
            show(MobSDK.getContext())
        }
    }

    private fun logShareEvent() {
        // Records a SHARE action carrying the item and tracking fields of shareObj.
        FireLog.recordEvent(
            itemId = shareObj.itemId,
            itemType = shareObj.itemType,
            channel = shareObj.channel,
            tracker = shareObj.tracker,
            action = LogAction.SHARE
        )
    }


    // 分享到微信小程序
    private fun shareWechatMiniProgram(shareType: ShareType) {
        val oKeyShare = OnekeyShare()
        val shareTitle = when(shareType){
            ShareType.ACTIVITY_USER_INFO, ShareType.ROUTINE_LIZI_EVENT, ShareType.ACTIVITY_HOME_PAGE ->{
                ShareContent.getEventShareTitle(shareObj, Wechat.NAME)
            }
            ShareType.TALENT_GROUP_VIDEO ->{
                ShareContent.getTalentShareTitle(shareObj, Wechat.NAME)
            }
        }
        oKeyShare.platform = Wechat.NAME
        oKeyShare.setTitle(shareTitle)
        // Text is left empty, so the card's content comes from the title, image and url.
        oKeyShare.text = ""
        oKeyShare.setImageUrl(shareObj.coverUrl)
        oKeyShare.url = WebUtil.getFormattedShareUrl(shareObj.url)
        // The callback rewrites the params just before sending, turning the plain share into a
        // WeChat mini program card.
        oKeyShare.setShareContentCustomizeCallback { platform, params ->
            params?.apply {
                this.shareType = Platform.SHARE_WXMINIPROGRAM
                wxUserName = "gh_000000000000"  //wxUserName参数和ShareType.SHARE_WXMINIPROGRAM在使用的时候一起用
                // The path is set only when non-empty; otherwise the params keep whatever path
                // they already had.
                if(!StringUtils.isEmpty(shareObj.miniProgramPath)){
                    wxPath = shareObj.miniProgramPath
                }
                wxMiniProgramType = 0
            }
        }

        // Unlike the other OnekeyShare helpers, this one shows with the fragment's context instead
        // of MobSDK.getContext().
        oKeyShare.show(context)
    }

    // 分享到微信，微博
    private fun shareToPlatform(platformName: String, shareType: ShareType) {
        val shareTitle = when(shareType){
            ShareType.ROUTINE_LIZI_EVENT, ShareType.ACTIVITY_HOME_PAGE, ShareType.ACTIVITY_USER_INFO ->{
                ShareContent.getEventShareTitle(shareObj, platformName)
            }
            ShareType.TALENT_GROUP_VIDEO ->{
                ShareContent.getTalentShareTitle(shareObj, platformName)
            }
        }
        val oKeyShare = OnekeyShare()
        oKeyShare.platform = platformName
        oKeyShare.setTitle(shareTitle)
        oKeyShare.setImageUrl(shareObj.coverUrl)
        // Only Weibo gets body text, and that text repeats the title; Moments relies on the title,
        // image and url.
        if (platformName == SinaWeibo.NAME){
            oKeyShare.text = shareTitle
        }
        oKeyShare.url = WebUtil.getFormattedShareUrl(shareObj.url)
        oKeyShare.show(MobSDK.getContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
