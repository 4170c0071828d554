/*
 * Extension functions that show reward and how-to hints in bubble text views and bubble popups.
 * Each processGuide branches on GuideType: some types show a fixed string at once, while others
 * ask ScoreManager for guide info and act in its callback. When that info has positive points,
 * prepareSpanString builds the text. Tapping a hint opens a screen or hides the bubble, and
 * GuideUtil.markAsRead records the guide as read. Several inline hints tap themselves after 3
 * seconds, and toastFadeOut hides the view after a further wait and fade.
 */
package com.galvidex.springhalo.utils

import android.animation.Animator
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.cpiz.android.bubbleview.BubblePopupWindow
import com.cpiz.android.bubbleview.BubbleStyle
import com.cpiz.android.bubbleview.BubbleTextView
import com.galvidex.springhalo.QuestBoardActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.GuideInfo

/**
 * Finds the bubble text view inside the popup's content view by its id, so that layout must
 * contain popup_bubble_tv.
 */
fun BubblePopupWindow.getBubbleTextView() = contentView.findViewById<BubbleTextView>(R.id.popup_bubble_tv)

/**
 * Hides this view and records the guide as read; every guide type goes through the same two steps.
 */
fun BubbleTextView.markAsRead(guideType: GuideType) {
    when (guideType) {
        GuideType.SIGN_IN, GuideType.COMPLETE_INFO -> {
            visibility = View.GONE
            GuideUtil.markAsRead(guideType)
        }
        else -> {
            visibility = View.GONE
            GuideUtil.markAsRead(guideType)
        }
    }
}

/**
 * Splits the server text at the "_POINTS_" marker and uses only the first two pieces. For example,
 * "Sign in _POINTS_ today" with points 5 becomes "Sign in  " followed by "+5 today", and SpanUtils
 * applies the text_18 color to that second segment only.
 */
fun GuideInfo.prepareSpanString(guideType: GuideType, textView: TextView) {
    val list = text.split("_POINTS_")
    when (guideType) {
        GuideType.PUBLISH_POST,
        GuideType.SIGN_IN,
        GuideType.COMPLETE_INFO,
        GuideType.ADD_COMMENT_SCORE -> {
            // The view is made visible only when the marker is present; the fallback branch sets
            // the hint text but leaves visibility as it was.
            if (list.size > 1) {
                textView.visibility = View.VISIBLE
                textView.text = SpanUtils.with(textView)
                    .append(list[0] + " ")
                    .append("+$points" + list[1])
                    .setForegroundColor(ColorUtils.getColor(R.color.text_18))
                    .create()
            } else {
                textView.text = StringUtils.getString(R.string.add_comment_hint)
            }
        }
        // Same layout as above, but the points are shown without a leading "+": points 5 gives "5
        // today".
        GuideType.ARTICLE_COMMENT -> {
            if (list.size > 1) {
                textView.visibility = View.VISIBLE
                textView.text = SpanUtils.with(textView)
                    .append(list[0] + " ")
                    .append("$points" + list[1])
                    .setForegroundColor(ColorUtils.getColor(R.color.text_18))
                    .create()
            } else {
                textView.text = StringUtils.getString(R.string.add_comment_hint)
            }
        }
        else -> {
        }
    }
}


/**
 * Handles hints shown inline in a layout. For the fetched types, nothing changes when the info is
 * null or points is 0 or below, so the view keeps its previous state.
 */
fun BubbleTextView.processGuide(guideType: GuideType) {
    when (guideType) {
        GuideType.SIGN_IN -> {
            // The view is updated inside the fetch callback, not when processGuide returns.
            ScoreManager.fetchSignInGuide { // 获取“签到”指导信息
                if (it != null && it.points > 0) {
                    it.prepareSpanString(guideType, this)
                    setOnClickListener {
                        QuestBoardActivity.showActivity(context)
                        // Runs after the quest board is opened, so the hint is hidden and stored
                        // as read.
                        markAsRead(guideType)
                    }
                }
            }
        }
        GuideType.COMPLETE_INFO -> {
            ScoreManager.fetchCompleteInfoGuide { // 获取“完善资料”指导信息
                if (it != null && it.points > 0) {
                    it.prepareSpanString(guideType, this)
                    setOnClickListener {
                        WebViewActivity.showActivity(
                            context, "https://h5.app.example/src/views/updatePerson.html", StringUtils.getString(R.string.update_user_info),
                            changeUserInfo = true
                        )
                        markAsRead(guideType)
                    }
                }
            }
        }
        // Alpha is reset to 1 because toastFadeOut leaves a reused view at alpha 0.
        GuideType.ARTICLE_FOLLOW -> {
            visibility = View.VISIBLE
            alpha = 1F
            text = StringUtils.getString(R.string.follow_user_guide_str)
            setOnClickListener {
                visibility = View.GONE
                GuideUtil.markAsRead(guideType)
            }
        }
        // The only fetched inline type that forces the view visible itself, before
        // prepareSpanString decides the text.
        GuideType.ARTICLE_COMMENT -> {
            ScoreManager.fetchPostViewMoreGuide { // 获取“观看帖子查看更多”指导信息
                if (it != null && it.points > 0) {
                    visibility = View.VISIBLE
                    alpha = 1F
                    it.prepareSpanString(guideType, this)
                    setOnClickListener {
                        visibility = View.GONE
                        GuideUtil.markAsRead(guideType)
                    }
                }
            }
        }
        GuideType.VIDEO_FOLLOW -> {
            visibility = View.VISIBLE
            alpha = 1F
            text = StringUtils.getString(R.string.follow_user_guide_str)
            setOnClickListener {
                visibility = View.GONE
                GuideUtil.markAsRead(guideType)
            }
        }
        GuideType.ARTICLE_FIRST_SHOWN -> {
            visibility = View.VISIBLE
            alpha = 1F
            text = StringUtils.getString(R.string.watch_content_gain_points_hint)
            setOnClickListener {
                // Starts a delayed fade instead of hiding at once, so the hint stays readable
                // briefly after the tap.
                toastFadeOut()
                GuideUtil.markAsRead(guideType)
            }
            // The automatic click after 3000 ms runs the same listener, so the hint is marked read
            // even if the user never taps it. The whole sequence takes about 6 seconds: a 3 s
            // wait, then 2.5 s, then a 0.5 s fade.
            Handler().postDelayed({ performClick() }, 3000)
        }
        GuideType.ARTICLE_VIEW_MORE -> {
            visibility = View.VISIBLE
            alpha = 1F
            text = StringUtils.getString(R.string.check_other_post_hint)
            setOnClickListener {
                toastFadeOut()
                GuideUtil.markAsRead(guideType)
            }
            Handler().postDelayed({ performClick() }, 3000)
        }
        GuideType.VIDEO_WATCH_SCORE -> {
            visibility = View.VISIBLE
            alpha = 1F
            text = StringUtils.getString(R.string.watch_video_gain_score_hint)
            // The automatic click below hides this hint at once, with no fade.
            setOnClickListener {
                visibility = View.GONE
                GuideUtil.markAsRead(guideType)
            }
            Handler().postDelayed({ performClick() }, 3000)
        }
        GuideType.VIDEO_REPEAT_PLAY_NEXT -> {
            visibility = View.VISIBLE
            alpha = 1F
            text = StringUtils.getString(R.string.repeat_video_play_next_hint)
            setOnClickListener {
                visibility = View.GONE
                GuideUtil.markAsRead(guideType)
            }
            Handler().postDelayed({ performClick() }, 3000)
        }
        else -> {
        }
    }
}

/**
 * Waits 2500 ms, then animates alpha to 0 over 500 ms. The view becomes GONE only in
 * onAnimationEnd, so it stops taking layout space. If the animation is cancelled, the view stays
 * in the layout at the alpha it had reached.
 */
fun BubbleTextView.toastFadeOut() {
    Handler().postDelayed({
        animate().apply {
            duration = 500L // 动画持续时间，此处为500ms
            alpha(0f) // 透明度降为0即为消失
            setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    visibility = View.GONE // 动画结束后隐藏视图，避免影响布局
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
        }
            .start()
    }, 2500)
}

/**
 * Popup variant: the bubble is shown, with its arrow pointing up at targetView, only when guide
 * info arrives with positive points. The guide is marked read in the dismiss listener, so any way
 * of closing the popup records it, not just a tap.
 */
fun BubblePopupWindow.processGuide(guideType: GuideType, targetView: View) {
    when (guideType) {
        GuideType.SIGN_IN -> {
            ScoreManager.fetchSignInGuide { // 获取“签到”指导信息
                it?.let {
                    getBubbleTextView().apply {
                        if (it.points > 0) {
                            it.prepareSpanString(guideType, this)
                            setOnClickListener {
                                QuestBoardActivity.showActivity(targetView.context)
                                // Dismissing fires the dismiss listener set below, which marks the
                                // guide read.
                                this@processGuide.dismiss()
                            }
                            setOnDismissListener {
                                GuideUtil.markAsRead(guideType)
                            }
                            showArrowTo(targetView, BubbleStyle.ArrowDirection.Up)
                        }
                    }
                }
            }
        }
        GuideType.COMPLETE_INFO -> {
            ScoreManager.fetchCompleteInfoGuide { // 获取“完善资料”指导信息
                it?.let {
                    getBubbleTextView().apply {
                        if (it.points > 0) {
                            it.prepareSpanString(guideType, this)
                            setOnClickListener {
                                // The popup is dismissed before the web page opens, so the guide
                                // is marked read first.
                                dismiss()
                                WebViewActivity.showActivity(
                                    contentView.context, "https://h5.app.example/src/views/updatePerson.html", StringUtils.getString(R.string.update_user_info),
                                    changeUserInfo = true
                                )
                            }
                            setOnDismissListener {
                                GuideUtil.markAsRead(guideType)
                            }
                            showArrowTo(targetView, BubbleStyle.ArrowDirection.Up)
                        }
                    }
                }
            }
        }
        else -> {
        }
    }
}
