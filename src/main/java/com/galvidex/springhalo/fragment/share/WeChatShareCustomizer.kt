package com.galvidex.springhalo.fragment.share

import cn.sharesdk.framework.Platform
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import com.galvidex.springhalo.data.UserManager

/**
 * Turns a WeChat share into a mini program share pointing at the current user's page.
 */
object WeChatShareCustomizer : ShareContentCustomizeCallback {
    /**
     * Runs just before the share is sent. Null params leave the share unchanged. The id and
     * shareId are read from the current user at share time.
     */
    override fun onShare(platform: Platform?, params: Platform.ShareParams?) {
        params?.apply {
            // mini program share type
            shareType = 11
            setWxUserName("YOUR_MINI_PROGRAM_ID")
            setWxPath(
                "pages/mine/others?" +
                        "id=${UserManager.user.id}" +
                        "&shareId=${UserManager.user.shareId}" +
                        "&type=share"
            )
            setWxMiniProgramType(0)
        }
    }
}
