// Stand-in for BoomMenu (not served): a round image button with its text below.
package com.nightonke.boommenu.BoomButtons

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

class TextOutsideCircleButton private constructor(context: Context, builder: Builder) : BoomButton(context) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val size = (64 * resources.displayMetrics.density).toInt()
        // Only the normal state is drawn, at a fixed 64dp circle: unlike BoomMenu, there is no
        // pressed highlight or shadow.
        addView(ImageView(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(builder.normalColor)
            }
            if (builder.normalImageRes != 0) setImageResource(builder.normalImageRes)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }, LayoutParams(size, size))
        addView(TextView(context).apply {
            text = builder.normalText
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    class Builder {
        internal var normalColor = Color.WHITE
        internal var normalImageRes = 0
        internal var normalText: String? = null

        /** A colour value, not a resource. */
        fun normalColor(color: Int) = apply { normalColor = color }
        fun normalImageRes(imageRes: Int) = apply { normalImageRes = imageRes }
        fun normalText(text: String?) = apply { normalText = text }

        internal fun build(context: Context) = TextOutsideCircleButton(context, this)
    }
}
