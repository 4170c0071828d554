/*
 * Custom month view for the calendar library that draws check-in markers in each day cell.
 * onPreviewHook computes the circle radius, vertical offsets and loads both marker bitmaps, and
 * the draw callbacks depend on it having run first because they dereference the bitmaps with !!.
 * onDrawScheme draws a circle for every scheme day except today, plus the checked bitmap when the
 * scheme is "已打卡". Today's cell is handled from onDrawText through drawSchemeIcon, which draws an
 * accent circle and the checked or unchecked icon before the text. onDrawSelected draws nothing.
 */
package com.galvidex.springhalo.calendar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.galvidex.springhalo.R
import kotlin.math.min

/**
 * 自定义MonthView，在回调中绘制打卡标记
 * 记得设置monthView
 */
class IndexMonthView(context: Context?) : MonthView(context) {

    private val paint = Paint()
    /**
     * Set in onPreviewHook to a third of the smaller cell side; e.g. a 120x90 cell gives 90 / 3 =
     * 30.
     */
    private var circleRadius = 0
    private var drawFilter: PaintFlagsDrawFilter? = null
    private var checkedBitmap: Bitmap? = null
    private var uncheckedBitmap: Bitmap? = null
    /**
     * Width and height come from the unchecked bitmap and are only used to place that bitmap in
     * today's cell.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    /**
     * Negative pixel offsets that lift the circle and text, and the unchecked icon, above the cell
     * centre.
     */
    private var schemeOffsetY = 0
    private var bitmapOffsetY = 0
    /**
     * Multiplies the fixed 20-pixel drop of the checked icon, so it sits 40 pixels below the cell
     * centre before schemeOffsetY; being a Double, it makes every `by` a Double.
     */
    private var scale = 2.0

    override fun onPreviewHook() {
        circleRadius = min(mItemWidth, mItemHeight) / 3

        // Filled style so the scheme circle is a solid disc rather than a ring.
        mSchemePaint.style = Paint.Style.FILL_AND_STROKE

        //抗锯齿
        drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        //位图滤波处理，挽救部分锯齿
        mSchemePaint.isFilterBitmap = true
        // Both bitmaps are loaded here, and later draws use them with !!, so a failed load throws
        // when a marker is drawn.
        checkedBitmap = ImageUtils.getBitmap(R.drawable.icon_routine_logged)
        uncheckedBitmap = ImageUtils.getBitmap(R.drawable.icon_tody_unlogged)
        // dp values are converted at the device density, e.g. 5dp at density 2 gives 10px, stored
        // as -10.
        schemeOffsetY = -ConvertUtils.dp2px(5f)
        bitmapOffsetY = -ConvertUtils.dp2px(8f)
        bitmapWidth = uncheckedBitmap!!.width
        bitmapHeight = uncheckedBitmap!!.height
    }

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.color = -0xcccccd
        paint.isFakeBoldText = true
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        // Today is skipped because onDrawText draws today's circle and icon through
        // drawSchemeIcon; drawing here too would paint it twice.
        if (calendar.isCurrentDay) {
            return;
        }
        // Worked example with x = y = 0, a 120x90 cell and schemeOffsetY = -10: cx = 60, cy = 35,
        // bx = 40, by = 45 + 40 - 10 = 75.0.
        val cx = x + mItemWidth / 2 + 0
        val cy = y + mItemHeight / 2 + schemeOffsetY
        val bx = x + mItemWidth / 2 - 20
        val by = y + mItemHeight / 2 + 20 * scale + schemeOffsetY
        // The circle is drawn for any scheme text; only "已打卡" adds an icon, the other cases draw
        // nothing further.
        canvas.drawCircle(cx.toFloat(), cy.toFloat(), circleRadius.toFloat(), mSchemePaint);
        //设置抗锯齿
        when (calendar.scheme) {
            "待打卡"->{}
            "已打卡" -> {
                // Setting the filter on the canvas before the bitmap smooths its scaled edges; it
                // stays set on this canvas for later draws.
                canvas.drawFilter = drawFilter
                canvas.drawBitmap(checkedBitmap!!, bx.toFloat(), by.toFloat(), mSchemePaint)
            }
            "无效"->{}
        }
    }

    /**
     * 今天的日期绘制圆形背景和打卡图标
     */
    private fun drawSchemeIcon(calendar: Calendar, x: Int, y: Int, canvas: Canvas) {
        // Only today's cell draws anything; other days fall through without touching the canvas.
        when {
            calendar.isCurrentDay -> {
                val cx = x + mItemWidth / 2 + 0
                val cy = y + mItemHeight / 2 + schemeOffsetY
                val bx = x + mItemWidth / 2 - 20
                val by = y + mItemHeight / 2 + 20 * scale + schemeOffsetY
                when (calendar.scheme) {
                    "已打卡" -> {
                        mSchemePaint.color = ContextCompat.getColor(context, R.color.accent_2)
                        canvas.drawCircle(cx.toFloat(), cy.toFloat(), circleRadius.toFloat(), mSchemePaint)
                        canvas.drawFilter = drawFilter
                        canvas.drawBitmap(checkedBitmap!!, bx.toFloat(), by.toFloat(), mSchemePaint)
                    }
                    else -> {
                        val cx = x + mItemWidth / 2 + 0
                        val cy = y + mItemHeight / 2 + schemeOffsetY
                        val bx = x + mItemWidth / 2 - bitmapWidth / 2
                        val by = y + mItemHeight / 2 + bitmapHeight + bitmapOffsetY
                        mSchemePaint.color = ContextCompat.getColor(context, R.color.accent_2)
                        canvas.drawCircle(
                            cx.toFloat(),
                            cy.toFloat(),
                            circleRadius.toFloat(),
                            mSchemePaint
                        )
                        canvas.drawFilter = drawFilter
                        canvas.drawBitmap(uncheckedBitmap!!, bx.toFloat(), by.toFloat(), mSchemePaint)
                    }
                }
            }
        }
    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {

        // The baseline is shifted by the same schemeOffsetY as the circle so the day text stays
        // centred in it.
        val baselineY = mTextBaseLine + y + schemeOffsetY
        val cx = x + mItemWidth / 2 + 0
        // Both branches call drawSchemeIcon first so the text lands on top of today's circle; they
        // differ only in using mSchemeTextPaint versus mCurMonthTextPaint for current-month days.
        if (hasScheme) {
            drawSchemeIcon(calendar, x, y, canvas)
            // Today shows "今" in mCurDayTextPaint instead of its day number; other-month days
            // always use mOtherMonthTextPaint.
            canvas.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                baselineY,
                if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar
                        .isCurrentMonth
                ) mSchemeTextPaint
                else
                    mOtherMonthTextPaint

            )
        } else {
            drawSchemeIcon(calendar, x, y, canvas)
            canvas.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                baselineY,
                if (calendar.isCurrentDay)
                    mCurDayTextPaint
                else
                    if (calendar.isCurrentMonth) mCurMonthTextPaint
                    else mOtherMonthTextPaint
            )
        }
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {
        // A selected day gets no extra drawing; it just returns true.
        return true
    }

    companion object {
        /**
         * dp转px
         */
        private fun dpToPx(context: Context, dpValue: Float): Int {
            // Adds 0.5 before truncating to round to the nearest pixel, e.g. 5dp at density 2.75
            // gives 13.75 + 0.5 = 14.25, so 14.
            return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
