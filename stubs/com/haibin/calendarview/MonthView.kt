// Stand-in for haibin CalendarView (not served): draws one month as 6 rows of 7 days and reports the
// tapped day; subclasses draw the cells through the onDraw* hooks and the protected paints and sizes.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/**
 * This class is open with default drawing here, unlike the library's abstract MonthView, whose
 * subclasses must supply onDrawSelected, onDrawScheme and onDrawText.
 */
open class MonthView(context: Context?) : View(context) {
    /**
     * These paints have fixed colours and a 16dp text size here; in the library they take their
     * values from the CalendarView's XML attributes.
     */
    protected val mCurMonthTextPaint = textPaint(0xFF111111.toInt())
    protected val mOtherMonthTextPaint = textPaint(0xFFE1E1E1.toInt())
    protected val mCurDayTextPaint = textPaint(Color.RED)
    protected val mSchemeTextPaint = textPaint(0xFF333333.toInt())
    protected val mSchemePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = 0xFFEFEFEF.toInt()
    }
    protected val mSelectedPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = 0x50CFCFCF
    }
    protected var mItemWidth = 0
    protected var mItemHeight = (56 * resources.displayMetrics.density).toInt()
    /** Baseline of a day's text, from the top of its cell. */
    protected var mTextBaseLine = 0f

    internal var items: List<Calendar> = emptyList()
    internal var selectedIndex = -1
    internal var onDayClick: ((Calendar) -> Unit)? = null

    init {
        val metrics = mCurMonthTextPaint.fontMetrics
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2
    }

    private fun textPaint(textColor: Int) = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        color = textColor
        isFakeBoldText = true
        textSize = 16 * resources.displayMetrics.density
    }

    /** Called before each drawing of the month, once mItemWidth and mItemHeight are known. */
    protected open fun onPreviewHook() {}

    /** Draws the selected day's background; true lets the day's scheme be drawn too. */
    protected open fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, minOf(mItemWidth, mItemHeight) / 2.5f, mSelectedPaint)
        return true
    }

    /** Draws a marked day's mark; mSchemePaint carries the day's scheme colour. */
    protected open fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, minOf(mItemWidth, mItemHeight) / 3f, mSchemePaint)
    }

    protected open fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        val paint = when {
            calendar.isCurrentDay -> mCurDayTextPaint
            !calendar.isCurrentMonth -> mOtherMonthTextPaint
            hasScheme -> mSchemeTextPaint
            else -> mCurMonthTextPaint
        }
        canvas.drawText(calendar.day.toString(), x + mItemWidth / 2f, y + mTextBaseLine, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(items.size / 7 * mItemHeight, MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        if (items.isEmpty()) return
        mItemWidth = (width - paddingLeft - paddingRight) / 7
        onPreviewHook()
        items.forEachIndexed { index, calendar ->
            val x = paddingLeft + index % 7 * mItemWidth
            val y = index / 7 * mItemHeight
            val isSelected = index == selectedIndex
            val hasScheme = calendar.hasScheme()
            if (hasScheme) {
                val drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, y, true)
                if (drawScheme) {
                    // A day with no scheme colour falls back to a fixed grey here; the library
                    // uses the CalendarView's scheme_theme_color attribute instead.
                    mSchemePaint.color = if (calendar.schemeColor != 0) calendar.schemeColor else 0xFFEFEFEF.toInt()
                    onDrawScheme(canvas, calendar, x, y)
                }
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, y, false)
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && mItemWidth > 0) {
            val column = ((event.x - paddingLeft) / mItemWidth).toInt().coerceIn(0, 6)
            val index = (event.y / mItemHeight).toInt() * 7 + column
            items.getOrNull(index)?.let { onDayClick?.invoke(it) }
        }
        return true
    }
}
