/*
 * Formats millisecond durations as text in seconds, minutes, hours or ten-thousands of hours, and
 * a main prints two calendar dates, then runs the first formatter on values at each unit boundary.
 * Both formatters pick the largest unit whose threshold the span reaches and truncate within it.
 * The first takes a span directly. The second takes two instants and measures between them with
 * TimeUtils.getTimeSpan.
 */
package com.galvidex.springhalo.temp

import com.blankj.utilcode.util.TimeUtils
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

fun main(args: Array<String>) {
    val dateOne = Date(1592828999000L)
    val dateTwo = Date(1592816816000L)

    val yearGap = "yearGap:" + 1471228928
    println(yearGap)

    val calOne = Calendar.getInstance()
    calOne.time = dateOne
    val calTwo = Calendar.getInstance()
    calTwo.time = dateTwo
    // Calendar.MONTH is zero-based, so one is added to print the usual month number.
    println("Year:${calOne.get(Calendar.YEAR)}-Month:${calOne.get(Calendar.MONTH) + 1}-Day:${calOne.get(Calendar.DAY_OF_MONTH)}")
    println("Year:${calTwo.get(Calendar.YEAR)}-Month:${calTwo.get(Calendar.MONTH) + 1}-Day:${calTwo.get(Calendar.DAY_OF_MONTH)}")

    val diff = calOne.timeInMillis - calTwo.timeInMillis
    println("Gap Raw:$diff")
    // Each call sits at or just below a unit boundary: 59000 gives 59秒, 60000 gives 1分, 60 minutes
    // gives 1小时 and 10000 hours gives 1.0万小时.
    println("Gap:${getFormattedTimeCountText(59000L)}")
    println("Gap:${getFormattedTimeCountText(60000)}")
    println("Gap:${getFormattedTimeCountText(59 * 60000L)}")
    println("Gap:${getFormattedTimeCountText(60 * 60000L)}")
    println("Gap:${getFormattedTimeCountText(59 * 60 * 60000L)}")
    println("Gap:${getFormattedTimeCountText(9999 * 60 * 60000L)}")
    println("Gap:${getFormattedTimeCountText(10000 * 60 * 60000L)}")
}

fun getFormattedTimeCountText(timeCount: Long): String {
    val ms1m = 60000L
    val ms1h = ms1m * 60
    // Ten thousand hours in milliseconds, the threshold for the last unit.
    val ms1w = ms1h * 10000
    // In the last branch, dividing to scale 1 with ROUND_DOWN keeps one truncated decimal, so
    // 15999 hours gives 1.5万小时.
    return when {
        // Negative spans also land here, and integer division truncates, so 999 gives 0秒 and
        // 119000 gives 1分 in the next branch.
        timeCount < ms1m -> {
            "${timeCount / 1000}秒"
        }
        ms1m <= timeCount && timeCount < ms1h -> {
            "${timeCount / ms1m}分"
        }
        ms1h <= timeCount && timeCount < ms1w -> {
            "${timeCount / ms1h}小时"
        }
        else -> {
            "${
                BigDecimal(timeCount).divide(
                    BigDecimal(ms1w),
                    1,
                    BigDecimal.ROUND_DOWN
                )
            }万小时"
        }
    }
}

fun getFormattedTimeText(time1: Long, time2: Long): String {
    // Taking abs makes the branch choice the same whichever argument is larger.
    val timeCount = abs(time1 - time2)
    val ms1m = 60000L
    val ms1h = ms1m * 60
    val ms1w = ms1h * 10000
    return when {
        timeCount < ms1m ->
            "${abs(TimeUtils.getTimeSpan(time1, time2, 1000))}秒"
        ms1m <= timeCount && timeCount < ms1h ->
            "${abs(TimeUtils.getTimeSpan(time1, time2, 60000))}分"
        ms1h <= timeCount && timeCount < ms1w ->
            "${abs(TimeUtils.getTimeSpan(time1, time2, 3600000))}小时"
        else -> {
            // Dividing by 10000 always terminates, so the divide without a scale is exact;
            // setScale then truncates to one decimal, so 12345 hours becomes 1.2 before abs
            // removes any sign.
            val timeSpan = TimeUtils.getTimeSpan(time1, time2, 3600000)
            abs(
                BigDecimal(timeSpan).divide(BigDecimal(10000)).setScale(1, BigDecimal.ROUND_DOWN)
                    .toDouble()
            ).toString() + "万小时"
        }
    }
}
