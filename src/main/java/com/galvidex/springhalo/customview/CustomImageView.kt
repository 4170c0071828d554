package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CustomImageView : AppCompatImageView {
    private var minHeightRatio: Float = 0f
    private var maxHeightRatio: Float = 0f
    private var originWidth: Int = 0
    private var originHeight: Int = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an image size set, height follows its aspect ratio: 400x300 at width 1080 gives
        // 810.
        if (originWidth != 0) { // Origin size has been set
            val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
            val measureHeight = (originHeight * 1.0 / originWidth * parentWidth).toInt()
            // Holds a height despite its name; maxHeightRatio 0.5 at width 1080 caps 810 to 540.
            var finalWidth: Int = measureHeight
            if (maxHeightRatio != 0f) {
                finalWidth = Math.min(measureHeight, (parentWidth * maxHeightRatio).toInt())
            }
            var finalHeight: Int = finalWidth
            // The minimum is applied after the cap, so it wins when minHeightRatio exceeds
            // maxHeightRatio.
            if (minHeightRatio != 0f) {
                finalHeight = Math.max(finalWidth, (parentWidth * minHeightRatio).toInt())
            }
            // Width is always the spec size, whatever the measure mode.
            setMeasuredDimension(parentWidth, finalHeight)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val width = measuredWidth
            var height = measuredHeight
            if (maxHeightRatio != 0f) {
                height = Math.min(height, (width * maxHeightRatio).toInt())
            }
            if (minHeightRatio != 0f) {
                height = Math.max(height, (width * minHeightRatio).toInt())
            }
            // Measured size is only replaced when a ratio actually changed the height.
            if (height != measuredHeight) {
                setMeasuredDimension(width, height)
            }
        }
    }

    /**
     * @param minHeightRatio 最小高度与宽度的比值，为0时不做处理
     * @param maxHeightRatio 最大高度与宽度的比值，为0时不做处理
     */
    fun setHeightRangeByRatio(minHeightRatio: Float, maxHeightRatio: Float) {
        // A ratio of 0 turns that bound off. New values apply from the next measure pass.
        this.minHeightRatio = minHeightRatio
        this.maxHeightRatio = maxHeightRatio
    }

    /**
     * Sets the image's original width and height, used to compute the
     * measured height from the measured width.
     *
     * @param width : image real width
     * @param height : image real height
     */
    fun setOriginImageSize(width: Int, height: Int) {
        // A width of 0 switches back to normal measuring with only the ratio bounds.
        this.originWidth = width
        this.originHeight = height
    }
}
