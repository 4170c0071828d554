package com.galvidex.springhalo.customview.labeltext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.galvidex.springhalo.R

/**
 * A TextView that shows a short label, drawn as a coloured tag, in front of its text.
 * Set the label and margin first, then the text with [setOriginalText].
 */
class LabelTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var labelText = ""
    private var labelMargin = 0

    fun setLabelText(label: String) {
        labelText = label
    }

    /**
     * Space between the label and the text, in px.
     */
    fun setLabelMargin(margin: Int) {
        labelMargin = margin
    }

    fun setOriginalText(content: String) {
        if (labelText.isEmpty()) {
            text = content
            return
        }
        val builder = SpannableStringBuilder(labelText).append(content)
        builder.setSpan(LabelSpan(), 0, labelText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = builder
    }

    /**
     * Draws the label in white on a rounded accent-coloured tag, with [labelMargin] after it.
     */
    private inner class LabelSpan : ReplacementSpan() {
        private val padding = textSize * 0.3f
        private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        private fun prepare(paint: Paint) {
            labelPaint.set(paint)
            labelPaint.textSize = paint.textSize * 0.8f
        }

        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            prepare(paint)
            fm?.let { paint.getFontMetricsInt(it) }
            return (labelPaint.measureText(text, start, end) + padding * 2).toInt() + labelMargin
        }

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float,
                          top: Int, y: Int, bottom: Int, paint: Paint) {
            prepare(paint)
            val width = labelPaint.measureText(text, start, end) + padding * 2
            val metrics = labelPaint.fontMetrics
            // The tag is centred on the line's text, not on its full height.
            val textCenter = y + (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2
            val tagHeight = metrics.descent - metrics.ascent + padding
            val rect = RectF(x, textCenter - tagHeight / 2, x + width, textCenter + tagHeight / 2)
            labelPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
            canvas.drawRoundRect(rect, padding, padding, labelPaint)
            labelPaint.color = ContextCompat.getColor(context, R.color.app_white)
            val baseline = textCenter - (metrics.ascent + metrics.descent) / 2
            canvas.drawText(text, start, end, x + padding, baseline, labelPaint)
        }
    }
}
