package com.galvidex.springhalo.customview

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Draws [drawable], but reports the size given by setBounds as its intrinsic size, so a
 * placeholder can reserve the size of the image that will replace it.
 */
class WrappedDrawable(private val drawable: Drawable?) : Drawable() {

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        drawable?.setBounds(left, top, right, bottom)
    }

    override fun draw(canvas: Canvas) {
        drawable?.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        drawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable?.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = drawable?.opacity ?: PixelFormat.UNKNOWN

    override fun getIntrinsicWidth(): Int = drawable?.bounds?.width() ?: 0

    override fun getIntrinsicHeight(): Int = drawable?.bounds?.height() ?: 0
}
