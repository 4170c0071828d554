package com.galvidex.springhalo.customview

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose text scrolls vertically inside its own bounds when it is longer than the view.
 */
class ScrollTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        movementMethod = ScrollingMovementMethod.getInstance()
        isVerticalScrollBarEnabled = true
    }
}
