// Stand-in for cpiz BubbleView's BubblePopupWindow (not served): a real PopupWindow holding the content
// view, shown below its target (arrow Up) and centred on it; the bubble text view has no drawn arrow.
package com.cpiz.android.bubbleview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class BubblePopupWindow(contentView: View, bubbleView: BubbleTextView) :
    PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        // A background lets the window see touches outside it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** A touch on the bubble's own area (not on a view with its own click listener) dismisses it. */
    fun setCancelOnTouch(cancel: Boolean) {
        contentView.setOnClickListener(if (cancel) View.OnClickListener { dismiss() } else null)
    }

    fun setCancelOnTouchOutside(cancel: Boolean) {
        isOutsideTouchable = cancel
    }

    fun showArrowTo(target: View, direction: BubbleStyle.ArrowDirection) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        when (direction) {
            BubbleStyle.ArrowDirection.Up ->
                showAsDropDown(target, (target.width - contentView.measuredWidth) / 2, 0)
        }
    }
}
