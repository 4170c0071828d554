/*
 * Decides whether a one-time hint should appear and then displays it. checkGuide picks a path per
 * GuideType and asks hasShownGuide, which reads a persisted boolean from Prefs. Only when that
 * flag is false does it call showGuide, which either passes the type to a BubbleTextView or opens
 * a dialog fragment. markAsRead writes true under the same Prefs keys, so both key tables must
 * stay identical. The publish-post path first waits on an asynchronous score lookup.
 */
package com.galvidex.springhalo.utils

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.cpiz.android.bubbleview.BubblePopupWindow
import com.cpiz.android.bubbleview.BubbleTextView
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.GuideInfo
import com.galvidex.springhalo.fragment.OperationGuideFragment
import com.pixplicity.easyprefs.library.Prefs

object GuideUtil {
    /**
     * VIDEO_FOLLOW_TIME is a Long while the article timings are Int, so these similar durations
     * reach callers as different numeric types.
     */
    const val VIDEO_FOLLOW_TIME = 20000L

    const val ARTICLE_FOLLOW_TIME = 20000

    const val ARTICLE_COMMENT_TIME = 10000

    /**
     * Shows a hint only while hasShownGuide reports false. VIDEO_FOLLOW, ARTICLE_FOLLOW,
     * ARTICLE_COMMENT and ADD_COMMENT_SCORE fall to the empty else branch and show nothing here.
     * Bubble types need bubbleText, because showGuide skips them when it is null.
     */
    fun checkGuide(target: View? = null, guideType: GuideType, context: FragmentActivity? = null, bubbleText: BubbleTextView? = null) {
        when (guideType) {
            // hasShownGuide always returns false for SIGN_IN, so its bubble is processed on every
            // call.
            GuideType.SIGN_IN, GuideType.VIDEO_WATCH_SCORE -> {
                if (!hasShownGuide(guideType)) {
                    showGuide(type = guideType, bubbleTextView = bubbleText)
                }
            }
            GuideType.VIDEO_REPEAT_PLAY_NEXT -> {
                if (!hasShownGuide(guideType)) {
                    showGuide(type = guideType, activity = context, bubbleTextView = bubbleText)
                }
            }
            GuideType.ARTICLE_FIRST_SHOWN, GuideType.ARTICLE_VIEW_MORE -> {
                if (!hasShownGuide(guideType)) {
                    showGuide(type = guideType, activity = context, bubbleTextView = bubbleText)
                }
            }
            GuideType.PUBLISH_POST -> {
                // The publish guide is only shown when the first post earns points
                ScoreManager.fetchFirstPostGuide { info ->
                    if (info != null) {
                        if (info.points > 0) {
                            val hasShown = hasShownGuide(guideType)
                            if (!hasShown) {
                                showGuide(type = guideType, activity = context, guideInfo = info)
                            }
                        }
                    }
                }
            }
            GuideType.COMPLETE_INFO -> {
                if (!hasShownGuide(guideType)) {
                    showGuide(type = guideType, bubbleTextView = bubbleText)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Reads the persisted flag for each type and defaults to false when the key was never written.
     * The when has no else branch, so any new GuideType constant needs a branch here before the
     * code compiles.
     */
    fun hasShownGuide(guideType: GuideType): Boolean =
            when (guideType) {
                GuideType.PUBLISH_POST -> {
                                      Prefs.getBoolean("key_publish_guide", false)
                }
                // COMPLETE_INFO, SIGN_IN and ADD_COMMENT_SCORE have no stored key and always count
                // as not shown.
                GuideType.COMPLETE_INFO -> {
                    false
                }
                GuideType.VIDEO_FOLLOW -> {
                    Prefs.getBoolean("KEY_VIDEO_FOLLOW_GUIDE", false)
                }
                GuideType.ARTICLE_FOLLOW -> {
                    Prefs.getBoolean("key_rich_text_follow_guide", false)
                }
                GuideType.VIDEO_REPEAT_PLAY_NEXT -> {
                    Prefs.getBoolean("key_video_repeat_play_next", false)
                }
                GuideType.ARTICLE_FIRST_SHOWN -> {
                    Prefs.getBoolean("key_rich_text_first_shown", false)
                }
                GuideType.ARTICLE_VIEW_MORE -> {
                    Prefs.getBoolean("key_rich_text_quest_view_more", false)
                }
                GuideType.SIGN_IN -> false
                GuideType.ARTICLE_COMMENT -> Prefs.getBoolean("key_rich_text_comment_guide", false)
                GuideType.VIDEO_WATCH_SCORE -> {
                    Prefs.getBoolean("KEY_VIDEO_WATCH_SCORE_GUIDE", false)
                }
                GuideType.ADD_COMMENT_SCORE -> {
                    false
                }
            }


    /**
     * Stores true under the key that hasShownGuide reads for the same type, which is the only way
     * the check in this file turns true. The keys must match exactly, case included, or the hint
     * keeps returning. Types without a key, such as SIGN_IN, are ignored.
     */
    fun markAsRead(guideType: GuideType) {
        when (guideType) {
            GuideType.PUBLISH_POST -> {
                Prefs.putBoolean("key_publish_guide", true)
            }
            GuideType.VIDEO_FOLLOW -> {
                Prefs.putBoolean("KEY_VIDEO_FOLLOW_GUIDE", true)
            }
            GuideType.ARTICLE_FOLLOW -> {
                Prefs.putBoolean("key_rich_text_follow_guide", true)
            }
            GuideType.ARTICLE_COMMENT -> {
                Prefs.putBoolean("key_rich_text_comment_guide", true)
            }
            GuideType.ARTICLE_FIRST_SHOWN -> {
                Prefs.putBoolean("key_rich_text_first_shown", true)
            }
            GuideType.ARTICLE_VIEW_MORE -> {
                Prefs.putBoolean("key_rich_text_quest_view_more", true)
            }
            GuideType.VIDEO_REPEAT_PLAY_NEXT -> {
                Prefs.putBoolean("key_video_repeat_play_next", true)
            }
            GuideType.VIDEO_WATCH_SCORE -> {
                Prefs.putBoolean("KEY_VIDEO_WATCH_SCORE_GUIDE", true)
            }
            else -> {
            }
        }
    }

    /**
     * Bubble types hand the type to the given BubbleTextView's processGuide, while PUBLISH_POST
     * opens an OperationGuideFragment dialog carrying guideInfo. A null view or activity makes the
     * call do nothing, and nothing here marks the guide as read.
     */
    private fun showGuide(popupWindow: BubblePopupWindow? = null, type: GuideType, activity: FragmentActivity? = null, guideInfo: GuideInfo? = null, target: View? = null, bubbleTextView: BubbleTextView? = null) {
        when (type) {
            GuideType.SIGN_IN -> {
                bubbleTextView?.let {
                    it.processGuide(type)
                }
            }
            GuideType.VIDEO_REPEAT_PLAY_NEXT -> {
                bubbleTextView?.let {
                    it.processGuide(type)
                }
            }
            GuideType.COMPLETE_INFO -> {
                bubbleTextView?.let {
                    it.processGuide(type)
                }
            }
            GuideType.PUBLISH_POST -> activity?.let {
                val dialog = OperationGuideFragment.newInstance(guideType = type, guideInfo = guideInfo)
                val fm = it.supportFragmentManager
                dialog.show(fm, "tag_publish_guide_dialog")
            }
            GuideType.ARTICLE_VIEW_MORE -> {
                bubbleTextView?.let {
                    it.processGuide(type)
                }
            }
            GuideType.ARTICLE_FIRST_SHOWN -> {
                bubbleTextView?.let {
                    it.processGuide(type)
                }
            }
            GuideType.VIDEO_WATCH_SCORE -> {
                bubbleTextView?.let {
                    it.processGuide(type)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Inflates the bubble layout, finds its BubbleTextView and wraps both in a popup that is
     * dismissed by a touch inside or outside it.
     */
    private fun createBubblePopup(activity: FragmentActivity): BubblePopupWindow {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.bubble_view_holder_layout, null)
        val bubbleTextView = contentView.findViewById<BubbleTextView>(R.id.popup_bubble_tv)
        val popupWindow = BubblePopupWindow(contentView, bubbleTextView)
        popupWindow.setCancelOnTouch(true)
        popupWindow.setCancelOnTouchOutside(true)
        return popupWindow
    }
}
