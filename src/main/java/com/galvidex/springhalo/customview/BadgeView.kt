package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.eventlistener.ResetTotalUnReadCount
import org.greenrobot.eventbus.EventBus

/**
 * Small centred text badge with a rounded stroked background; badgerCount holds the last number
 * given to setBadge.
 */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {
    var badgerCount = 0
        private set

    init {
        val leftRightPad = ConvertUtils.dp2px(5f)
        val topBottomPad = ConvertUtils.dp2px(1f)
        setTextColor(ColorUtils.getColor(R.color.text_0))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        gravity = Gravity.CENTER
        setPadding(leftRightPad, topBottomPad, leftRightPad, topBottomPad)
        setBackgroundResource(R.drawable.accent_white_stroke_corner_bg)
    }

    fun markAsRead(resetTotalUnRead: Boolean = false) {
        // A badge shown only through showDot has empty text, so it is neither hidden nor reported
        // here.
        if (StringUtils.isEmpty(text)) {
            return
        }
        if (resetTotalUnRead) {
            // Posted before badgerCount is zeroed, so the event carries the count being cleared.
            EventBus.getDefault().post(ResetTotalUnReadCount(badgerCount))
        }
        badgerCount = 0
        visibility = View.GONE
        text = ""
    }

    fun setBadge(number: Int) {
        badgerCount = number
        visibility = View.VISIBLE
        // Zero and negative numbers both hide the badge, but badgerCount still keeps the number
        // passed in.
        if (number == 0) {
            text = ""
            visibility = View.GONE
        } else if (number in 1..99) {
            text = "" + number
        } else if (number > 99) {
            // Any count above 99 shows one fixed string instead of the digits.
            text = StringUtils.getString(R.string.message_count_elipse)
        } else {
            visibility = View.GONE
        }
    }

    fun showDot(isShow: Boolean = false) {
        if (isShow) {
            visibility = View.VISIBLE
            // Replaces the badge background; setBadge does not put the original one back.
            setBackgroundResource(R.drawable.icon_status_msg_dot)
        } else {
            visibility = View.GONE
        }
    }
}
