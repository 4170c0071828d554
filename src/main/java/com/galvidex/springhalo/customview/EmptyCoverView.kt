/*
 * Shows a full-area placeholder for empty or failed screens, made of an image, a message and one
 * action button inflated into this ConstraintLayout. Every setter returns the view itself, so
 * calls can be chained, e.g. setCoverType(...).show(). setCoverType picks the image and text for
 * each EmptyType. For the five user-content types it also relabels the button and routes its
 * clicks to a shared listener that posts an EventBus event. The button holds one click listener,
 * so whichever of setCoverType or the two listener setters runs last decides what a tap does.
 */
package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.IndexTabId
import com.galvidex.springhalo.R
import com.galvidex.springhalo.eventlistener.IndexExpSwitch
import com.galvidex.springhalo.eventlistener.PostContent
import org.greenrobot.eventbus.EventBus

/**
 * JvmOverloads generates the one-, two- and three-argument constructors Android uses to create the
 * view from code and from XML layouts.
 */
class EmptyCoverView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var coverImage: ImageView
    lateinit var coverText: TextView
    lateinit var retryBtn: Button

    /**
     * Inflating with this as the root attaches the layout's children directly to this view, so the
     * lookups below find them and the lateinit fields are set before any setter can use them.
     */
    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.empty_cover_view_holder, this)
        coverImage = view.findViewById(R.id.cover_image_iv)
        coverText = view.findViewById(R.id.cover_text_tv)
        retryBtn = view.findViewById(R.id.retry_btn)
    }

    /**
     * GONE rather than INVISIBLE, so the cover takes no space in the parent's layout while it is
     * dismissed.
     */
    fun dismiss(): EmptyCoverView {
        visibility = View.GONE
        return this
    }

    fun show(): EmptyCoverView {
        visibility = View.VISIBLE
        return this
    }

    fun setCoverImageResource(resId: Int): EmptyCoverView {
        coverImage.setImageResource(resId)
        return this
    }

    fun setCoverTitleText(text: String): EmptyCoverView {
        coverText.text = text
        return this
    }

    /**
     * showButton only decides the button's visibility; a tap is handled by whatever listener the
     * button holds once the branch has run.
     */
    fun setCoverType(type: EmptyType, showButton: Boolean = true, userId: String = ""): EmptyCoverView {
            // Set again on every call, so the button is clickable whatever state it was left in
            // before.
            retryBtn.isClickable = true
            val btnVisibility = if (showButton) View.VISIBLE else View.GONE
            when (type) {
                // NO_NET, NO_DATA_FOUND and SERVER_ERROR change only the image, text and
                // visibility; the button keeps its earlier label and click listener, so pair them
                // with setOnRetryListener. SERVER_ERROR reuses the no-network image with a
                // different message.
                EmptyType.NO_NET -> {
                    coverImage.setImageResource(R.drawable.no_network_bg)
                    coverText.text = StringUtils.getString(R.string.no_network_hint)
                    retryBtn.visibility = btnVisibility
                }
                EmptyType.NO_DATA_FOUND -> {
                    coverImage.setImageResource(R.drawable.no_data_found_bg)
                    coverText.text = StringUtils.getString(R.string.no_data_found_hint)
                    retryBtn.visibility = btnVisibility
                }
                EmptyType.SERVER_ERROR -> {
                    coverImage.setImageResource(R.drawable.no_network_bg)
                    coverText.text = StringUtils.getString(R.string.internal_error_hint)
                    retryBtn.visibility = btnVisibility
                }
                EmptyType.NO_ROUTINE_DATA -> {
                    coverImage.setImageResource(R.drawable.no_data_wave_hand_avator)
                    coverText.text = StringUtils.getString(R.string.no_routine_data_hint)
                    // Looks up the same id as retryBtn within this view, relabels the button and
                    // replaces its listener with the shared publish action, which drops any retry
                    // listener set earlier.
                    val button: Button = findViewById(R.id.retry_btn)
                    button.visibility = btnVisibility
                    button.text = StringUtils.getString(R.string.go_to_publish)
                    button.setOnClickListener(PublishRoutineClickListener)
                }
                EmptyType.NO_FAV_DATA -> {
                    coverImage.setImageResource(R.drawable.no_data_wave_hand_avator)
                    coverText.text = StringUtils.getString(R.string.user_no_fav_view_desc)
                    val button: Button = findViewById(R.id.retry_btn)
                    button.visibility = btnVisibility
                    button.text = StringUtils.getString(R.string.go_to_add_fav)
                    button.setOnClickListener(ShowFavRecommendClickListener)
                }
                // NO_ACTIVITY_DATA and NO_LIKED_DATA use the same button label and both post the
                // switch to the recommend tab; they differ only in image and message.
                EmptyType.NO_ACTIVITY_DATA -> {
                    coverImage.setImageResource(R.drawable.icon_no_data_find_avator)
                    coverText.text = StringUtils.getString(R.string.uesr_no_joined_activity_desc)
                    val button: Button = findViewById(R.id.retry_btn)
                    button.visibility = btnVisibility
                    button.text = StringUtils.getString(R.string.go_to_check_recommend)
                    button.setOnClickListener(ActivityRecommendClickListener)
                }
                EmptyType.NO_LIKED_DATA -> {
                    coverImage.setImageResource(R.drawable.icon_no_data_find_avator)
                    coverText.text = StringUtils.getString(R.string.user_no_like_desc)
                    val button: Button = findViewById(R.id.retry_btn)
                    button.visibility = btnVisibility
                    button.text = StringUtils.getString(R.string.go_to_check_recommend)
                    button.setOnClickListener(LikedRecommendClickListener)
                }
                EmptyType.NO_EXP_DATA -> {
                    coverImage.setImageResource(R.drawable.icon_no_data_user_exp)
                    coverText.text = StringUtils.getString(R.string.user_no_exp_desc)
                    val button: Button = findViewById(R.id.retry_btn)
                    button.visibility = btnVisibility
                    button.text = StringUtils.getString(R.string.go_to_publish)
                    button.setOnClickListener(PublishExpClickListener)
                }
            }
        return this
    }

    /**
     * Stateless singletons shared by every EmptyCoverView; each ignores the clicked view and only
     * posts an event to the default EventBus, so any reaction is left to its subscribers.
     */
    object PublishRoutineClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // first argument left at its default
            EventBus.getDefault().post(PostContent(isRoutine = true))
        }
    }

    object ShowFavRecommendClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(IndexExpSwitch(IndexTabId.RECOMMEND))
        }
    }

    object ActivityRecommendClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(IndexExpSwitch(IndexTabId.RECOMMEND))
        }
    }

    object LikedRecommendClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(IndexExpSwitch(IndexTabId.RECOMMEND))
        }
    }

    /**
     * Posts PostContent with every argument at its default, whereas PublishRoutineClickListener
     * sets isRoutine.
     */
    object PublishExpClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(PostContent())
        }
    }

    /**
     * Replaces whatever listener the button had, including one set by setCoverType, so call it
     * after setCoverType to keep it.
     */
    fun setOnEmptyViewClickedListener(listener: OnEmptyViewClickedListener): EmptyCoverView {
        retryBtn.setOnClickListener(EmptyViewClickAdapter(listener))
        return this
    }

    /**
     * Follows the same replacement rule, for callers that only need a no-argument callback.
     */
    fun setOnRetryListener(listener: () -> Unit): EmptyCoverView {
        retryBtn.setOnClickListener(RetryClickAdapter(listener))
        return this
    }

    interface OnEmptyViewClickedListener {
        fun onEmptyViewClick(view: View)
    }

    /**
     * Passes the clicked view on unchanged to the caller's interface.
     */
    private class EmptyViewClickAdapter (private val listener: OnEmptyViewClickedListener) : View.OnClickListener {
        override fun onClick(view: View) {
            listener.onEmptyViewClick(view)
        }
    }

    /**
     * Ignores the clicked view and just invokes the lambda.
     */
    private class RetryClickAdapter (private val listener: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            listener()
        }
    }
}
