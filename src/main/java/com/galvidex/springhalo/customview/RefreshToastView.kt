package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The bar under the home tabs that tells what a refresh brought: shows the message, then hides
 * itself after [SHOW_MILLIS].
 */
class RefreshToastView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val hide = Runnable { visibility = View.GONE }

    fun showToast(msg: String) {
        removeCallbacks(hide)
        text = msg
        visibility = View.VISIBLE
        postDelayed(hide, SHOW_MILLIS)
    }

    companion object {
        const val SHOW_MILLIS = 2000L
    }
}
