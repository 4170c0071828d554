/*
 * Builds the share caption text for events, user profiles, posts, routines, videos and talent
 * pages, choosing the wording by target platform. Each public function compares `platform` with
 * the `WechatMoments`, `Wechat` and `SinaWeibo` `NAME` constants. When no platform is passed, the
 * `WechatMoments` wording is used. Any other platform value gets the same fixed fallback string.
 * Most branches cap user-supplied titles through `truncateTitle`, but the Weibo post, video and
 * routine captions embed the full text. The functions keep no mutable state, so they can be called
 * in any order.
 */
package com.galvidex.springhalo.fragment.share

import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.JsShareObject

/**
 * Has no instance members, so every caption is built through the companion, for example
 * `ShareContent.getPostShareTitle(...)`.
 */
class ShareContent {

    companion object {

        /**
         * Read once, when the companion is first used, and shared by every caption that inserts
         * the app name; the literal after the Elvis operator is used only if the resource lookup
         * returns null.
         */
        private val appName = StringUtils.getString(R.string.app_name) ?: "萌芽乐园"

        /**
         * Caps a title at 20 characters so captions stay short; `length` counts UTF-16 code units,
         * so a character outside the basic plane counts as two.
         */
        private fun truncateTitle(title: String): String {
            // A 25-character title keeps its first 20 characters plus "...", giving 23 characters;
            // a title of exactly 20 passes through unchanged.
            if (title.length > 20) return "${title.substring(0, 20)}..."
            return title
        }

        /**
         *分享报名活动
         */
        fun getEventShareTitle(obj: JsShareObject, platform: String = WechatMoments.NAME) =
            if (platform == WechatMoments.NAME)
                "快来参与活动：${truncateTitle(obj.shareTitle)}"
            else if (platform == Wechat.NAME)
                "快来参与活动：${truncateTitle(obj.shareTitle)}"
            else if (platform == SinaWeibo.NAME)
                "我在${appName}发现一个有趣的活动：${truncateTitle(obj.shareTitle)} @$appName 猛戳查看完整活动 >> "
            else "三个渠道外默认文案"

        /**
         *分享他人信息页面
         */
        fun getOtherUserInfoShareTitle(
            shareTitle: String,
            documentNum: Int = 0,
            platform: String = WechatMoments.NAME
        ) =
            if (platform == WechatMoments.NAME)
                "推荐 ${truncateTitle(shareTitle)} 的个人主页，Ta在${appName}发布了${documentNum}篇经验，快来看看呀～"
            else if (platform == Wechat.NAME)
                "${appName}用户${truncateTitle(shareTitle)}的个人主页，快来看看吧!"
            else if (platform == SinaWeibo.NAME)
                "推荐 ${truncateTitle(shareTitle)} 的个人主页，Ta在${appName}发布了${documentNum}篇经验，快来看看呀～"
            else "三个渠道外默认文案"

        /**
         *分享贴子帖子
         *userName 贴子创建的昵称
         */
        fun getPostShareTitle(
            shareTitle: String,
            userName: String = "",
            platform: String = WechatMoments.NAME
        ) = if (platform == WechatMoments.NAME)
            "@$userName ${truncateTitle(shareTitle)}"
        else if (platform == Wechat.NAME)
            "@$userName ${truncateTitle(shareTitle)}"
        else if (platform == SinaWeibo.NAME)
            "$shareTitle @${appName}"
        else "三个渠道外默认文案"

        /**
         * Unlike the other builders, this one writes the app name as a literal instead of using
         * `appName`, and its Weibo branch uses the untruncated `routineName`; the `Wechat` caption
         * ends with a newline.
         */
        fun getRoutineInfoShareTitle(
            routineName: String,
            platform: String = WechatMoments.NAME
        ) = if (platform == WechatMoments.NAME)
            "萌芽乐园${truncateTitle(routineName)}打卡正在进行中，快来和我一起坚持打卡吧！"
        else if (platform == Wechat.NAME)
            "【${truncateTitle(routineName)}打卡】快来和宝爸宝妈们一起坚持打卡吧！\uD83D\uDC6A\n"
        else if (platform == SinaWeibo.NAME)
            "我正在萌芽乐园进行$routineName" + "打卡，快来和我一起打卡吧～打卡赢取大奖，助力和大家共同成长@萌芽乐园 猛戳查看完整打卡>>"
        else "三个渠道外默认文案"

        /**
         *分享自己的视频
         */
        fun getVideoShareTitle(
            shareTitle: String,
            userName: String,
            platform: String = WechatMoments.NAME
        ) =
            if (platform == WechatMoments.NAME)
                "@$userName ${truncateTitle(shareTitle)}"
            else if (platform == Wechat.NAME)
                "@$userName ${truncateTitle(shareTitle)}"
            else if (platform == SinaWeibo.NAME)
                "$shareTitle @${appName}"
            else "三个渠道外默认文案"

        /**
         *分享达人页
         */
        fun getTalentShareTitle(obj: JsShareObject, platform: String = WechatMoments.NAME) =
            if (platform == WechatMoments.NAME)
                /**
                 * For `WechatMoments` and `Wechat`, the caption is only the capped title with
                 * nothing added, so it is at most 23 characters.
                 */
                truncateTitle(obj.shareTitle)
            else if (platform == Wechat.NAME)
                truncateTitle(obj.shareTitle)
            else if (platform == SinaWeibo.NAME)
                "${truncateTitle(obj.shareTitle)} @${appName} 猛戳查看完整视频 >> "
            else "三个渠道外默认文案"

        /**
         *分享自己的信息页面
         */
        fun getUserInfoShareTitle(
            shareTitle: String,
            documentNum: Int = 0,
            platform: String = WechatMoments.NAME
        ) =
            if (platform == WechatMoments.NAME)
                "推荐 ${truncateTitle(shareTitle)} 的个人主页，Ta在${appName}发布了${documentNum}篇经验，快来看看呀～"
            else if (platform == Wechat.NAME)
                "${appName}用户${truncateTitle(shareTitle)}的个人主页"
            else if (platform == SinaWeibo.NAME)
                "${appName}用户${truncateTitle(shareTitle)}的个人主页"
            else "三个渠道外默认文案"
    }
}
