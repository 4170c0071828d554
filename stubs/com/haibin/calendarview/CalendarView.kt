// Stand-in for haibin CalendarView (not served): a week bar over one month, drawn by the MonthView class
// named in the layout's month_view attribute (else the plain MonthView). Months change through the
// scrollTo* calls; the selected day is reported to the OnCalendarSelectListener.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: Calendar?)
        fun onCalendarSelect(calendar: Calendar?, isClick: Boolean)
    }

    private val today = java.util.Calendar.getInstance()
    private val monthView: MonthView
    private var shownYear = 0
    private var shownMonth = 0
    private var selected: Calendar
    private var schemes: Map<String, Calendar> = emptyMap()
    private var listener: OnCalendarSelectListener? = null

    val curYear: Int get() = today.get(java.util.Calendar.YEAR)
    val curMonth: Int get() = today.get(java.util.Calendar.MONTH) + 1
    private val curDay: Int get() = today.get(java.util.Calendar.DAY_OF_MONTH)

    init {
        orientation = VERTICAL
        val weekBar = LinearLayout(context)
        for (name in arrayOf("日", "一", "二", "三", "四", "五", "六")) {
            weekBar.addView(TextView(context).apply {
                text = name
                gravity = Gravity.CENTER
                setTextColor(0xFF333333.toInt())
            }, LayoutParams(0, (40 * resources.displayMetrics.density).toInt(), 1f))
        }
        addView(weekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val monthViewClass = attrs?.let { set ->
            (0 until set.attributeCount).firstOrNull { set.getAttributeName(it) == "month_view" }?.let { set.getAttributeValue(it) }
        }
        monthView = if (monthViewClass.isNullOrEmpty()) MonthView(context) else
            Class.forName(monthViewClass).getConstructor(Context::class.java).newInstance(context) as MonthView
        monthView.onDayClick = { select(it, true) }
        addView(monthView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        selected = day(curYear, curMonth, curDay)
        show(curYear, curMonth)
    }

    /** The month is never swiped here, so there is no swiping to turn off. */
    fun setMonthViewScrollable(monthViewScrollable: Boolean) {}

    /** Reports the selected day at once, as the library does. */
    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener?) {
        this.listener = listener
        listener?.onCalendarSelect(selected, false)
    }

    fun scrollToPre(smoothScroll: Boolean) = scrollToMonth(if (shownMonth == 1) shownYear - 1 else shownYear, if (shownMonth == 1) 12 else shownMonth - 1)

    fun scrollToNext(smoothScroll: Boolean) = scrollToMonth(if (shownMonth == 12) shownYear + 1 else shownYear, if (shownMonth == 12) 1 else shownMonth + 1)

    fun scrollToCurrent() = select(day(curYear, curMonth, curDay), false)

    fun scrollToCalendar(year: Int, month: Int, day: Int, smoothScroll: Boolean, invokeListener: Boolean) {
        selected = day(year, month, day)
        show(year, month)
        if (invokeListener) listener?.onCalendarSelect(selected, false)
    }

    /** Marks the days found in the map, whose keys are Calendar.toString(). */
    fun setSchemeDate(schemeDates: Map<String, Calendar>?) {
        schemes = schemeDates ?: emptyMap()
        mergeScheme(selected)
        show(shownYear, shownMonth)
    }

    /** A month shown by turning the page selects today in the current month, else its first day. */
    private fun scrollToMonth(year: Int, month: Int) =
        select(day(year, month, if (year == curYear && month == curMonth) curDay else 1), false)

    private fun select(calendar: Calendar, isClick: Boolean) {
        selected = calendar
        show(calendar.year, calendar.month)
        listener?.onCalendarSelect(selected, isClick)
    }

    private fun day(year: Int, month: Int, day: Int) = Calendar().also {
        it.year = year
        it.month = month
        it.day = day
        it.isCurrentMonth = true
        it.isCurrentDay = year == curYear && month == curMonth && day == curDay
        mergeScheme(it)
    }

    private fun mergeScheme(calendar: Calendar) {
        val scheme = schemes[calendar.toString()]
        calendar.scheme = scheme?.scheme
        calendar.schemeColor = scheme?.schemeColor ?: 0
    }

    /** Six weeks from the Sunday on or before the month's first day. */
    private fun show(year: Int, month: Int) {
        shownYear = year
        shownMonth = month
        val cursor = java.util.Calendar.getInstance().apply {
            clear()
            set(year, month - 1, 1)
            add(java.util.Calendar.DAY_OF_MONTH, 1 - get(java.util.Calendar.DAY_OF_WEEK))
        }
        monthView.items = List(42) {
            day(cursor.get(java.util.Calendar.YEAR), cursor.get(java.util.Calendar.MONTH) + 1,
                cursor.get(java.util.Calendar.DAY_OF_MONTH)).also {
                it.isCurrentMonth = it.year == year && it.month == month
                cursor.add(java.util.Calendar.DAY_OF_MONTH, 1)
            }
        }
        monthView.selectedIndex = monthView.items.indexOfFirst { it == selected && it.isCurrentMonth }
        monthView.requestLayout()
        monthView.invalidate()
    }
}
