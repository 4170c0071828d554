// Stand-in for haibin CalendarView (not served): one day of the calendar, with its mark (scheme).
package com.haibin.calendarview

import java.io.Serializable

class Calendar : Serializable {
    var year = 0
    var month = 0
    var day = 0
    /** The day belongs to the month on show. */
    var isCurrentMonth = false
    /** The day is today. */
    var isCurrentDay = false
    var scheme: String? = null
    var schemeColor = 0

    fun hasScheme(): Boolean = !scheme.isNullOrEmpty()

    override fun equals(other: Any?): Boolean =
        other is Calendar && other.year == year && other.month == month && other.day == day

    override fun hashCode(): Int = (year * 100 + month) * 100 + day

    /** yyyyMMdd: the key setSchemeDate looks days up by. */
    override fun toString(): String =
        "$year${month.toString().padStart(2, '0')}${day.toString().padStart(2, '0')}"
}
