/*
 * Keeps small pieces of app state in Prefs: the id of the last read feed item, a rich-text draft,
 * a routine event and an activity id. Objects are stored as Gson JSON and read back as null when
 * their key holds nothing, while string getters fall back to an empty string. Only the draft key
 * depends on the current user.
 */
package com.galvidex.springhalo.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.galvidex.springhalo.data.Draft
import com.galvidex.springhalo.data.RoutineEvent
import com.galvidex.springhalo.data.UserManager
import com.pixplicity.easyprefs.library.Prefs

object ContentHelper {

    /**
     * Read on each use, so every account keeps its own draft under its phone.
     */
    private val draftKey get() = "rich_text_draft" + UserManager.user.phone

    fun copyToClipBoard(context: Context, text: String?) {
        // A null text leaves the clipboard unchanged.
        text?.let {
            val cm: ClipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip is given an empty label.
            val mClipData = ClipData.newPlainText("", it)
            cm.setPrimaryClip(mClipData)
        }
    }

    fun recordLastReadFeed(id: String) {
        Prefs.putString("key_last_read_item_id", id)
    }

    fun removeLastReadFeedMark() {
        Prefs.remove("key_last_read_item_id")
    }

    fun isRecordLastReadFeed(id: String): Boolean {
        return id == Prefs.getString("key_last_read_item_id", "")
    }

    fun getLastReadFeedId(): String {
        return Prefs.getString("key_last_read_item_id", "")
    }

    /**
     * Clears only the current user's draft, so drafts under other phones stay.
     */
    fun clearDraft() {
        Prefs.remove(draftKey)
    }

    fun saveDraft(draft: Draft) {
        Prefs.putString(draftKey, GsonUtils.toJson(draft))
    }

    fun removeLocalRoutineData() {
        Prefs.remove("routine_entity")
    }

    fun saveActivityData(actId: String) {
        Prefs.putString("act_id_weiyi", actId)
    }

    fun saveRoutineData(routine: RoutineEvent) {
        Prefs.putString("routine_entity", GsonUtils.toJson(routine))
    }

    fun removeLocalActivityData() {
        Prefs.remove("act_id_weiyi")
    }

    /**
     * An empty stored value means no draft, so null is returned without parsing.
     */
    fun getDraft(): Draft? {
        val data = Prefs.getString(draftKey, "")
        return if (data.isNotEmpty()) GsonUtils.fromJson<Draft?>(
            data,
            Draft::class.java
        ) else null
    }

    /**
     * Same pattern as getDraft, but under one key shared by all users.
     */
    fun getRoutineData(): RoutineEvent? {
        val data = Prefs.getString("routine_entity", "")
        return if (data.isNotEmpty()) GsonUtils.fromJson<RoutineEvent?>(
            data,
            RoutineEvent::class.java
        ) else null
    }

    fun getActivityData(): String {
        return Prefs.getString("act_id_weiyi", "")
    }

}

/**
 * Marks the draft valid, saves it under the current user's key and returns the same instance so
 * calls can chain.
 */
fun Draft.refreshToValid(): Draft {
    this.isValid = true
    ContentHelper.saveDraft(this)
    return this
}
