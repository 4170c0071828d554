/*
 * Caches one MessageInfo as JSON in Prefs under a single key, and tracks a presence-only flag that
 * protects unread follower messages.
 */
package com.galvidex.springhalo.utils

import com.blankj.utilcode.util.GsonUtils
import com.galvidex.springhalo.data.MessageInfo
import com.pixplicity.easyprefs.library.Prefs

object MessageInfoUtils {

    fun getMessageInfoCache(): MessageInfo? {
        val save = Prefs.getString("key_message_info_cache", "")
        // An empty stored string means nothing has been cached yet; any other value is parsed by
        // Gson, including raw text written by the String overload.
        return if (save.isNotEmpty()) {
            GsonUtils.fromJson(save, MessageInfo::class.java)
        } else {
            null
        }
    }

    fun updateMessageInfoCache(info: MessageInfo?) {
        info ?: return
        Prefs.putString("key_message_info_cache", GsonUtils.toJson(info))
    }

    /**
     * Stores the text as given, without checking it, so it has to be JSON that getMessageInfoCache
     * can parse into MessageInfo.
     */
    fun updateMessageInfoCache(content: String?) {
        if (content.isNullOrBlank()) return
        Prefs.putString("key_message_info_cache", content)
    }

    /**
     * Returns true only while the key is absent; the Boolean stored under it is never read.
     */
    fun shouldClearFollowersUnReadMessage(): Boolean = !Prefs.contains("key_followers_flag")

    ///关注消息未读标记加入保护，在收到全部其他类型消息时不会被清除
    fun markKeepUnReadFollowerMessage() = Prefs.putBoolean("key_followers_flag", true)

    fun clearUnReadFollowerMessage() = Prefs.remove("key_followers_flag")

}
