/*
 * Gathers app-wide helpers in one singleton. It checks the stored user through UserManager,
 * formats dates, counts and durations as text, navigates to the home, phone-binding and guidance
 * screens through ActivityUtils, and shows Toasty toasts. The only shared mutable state is the
 * last toast message and its time, which showToast both reads and writes to drop repeats; nothing
 * here synchronizes them. The number formatters truncate with BigDecimal ROUND_DOWN instead of
 * rounding, so 19999 becomes 1.9w.
 */
package com.galvidex.springhalo.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.widget.Toast
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.galvidex.springhalo.AppGuidanceActivity
import com.galvidex.springhalo.BindCellPhoneActivity
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.data.UserManager
import es.dmoral.toasty.Toasty
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object Utils {
    /**
     * Text of the last toast that showToast displayed, kept for its 5-second repeat check together
     * with lastToastTime.
     */
    var lastToastMessage = ""
    var lastToastTime = 0L

    /**
     * Converts milliseconds to whole seconds, dropping the remainder; toInt keeps only the low 32
     * bits, so a value beyond Int.MAX_VALUE seconds wraps around.
     */
    fun convertToIntTime(dateTime: Long) = (dateTime / 1000).toInt()

    /**
     * A missing local user record counts as a guest, so getUser is only consulted when local data
     * exists.
     */
    fun isGuestUser() = if (UserManager.hasNoLocalUserData()) {
        true
    } else {
        UserManager.getUser().isGuest
    }

    fun needBindCell(): Boolean {
        if (UserManager.getUser().phone.isNullOrEmpty()) {
            return true
        }
        return false
    }

    /**
     * Formats an epoch-seconds timestamp against today: another year gives yyyy-MM-dd, the same
     * year but another day gives MM-dd, and today gives HH:mm. Both strings use the device's
     * default time zone and fixed-width patterns, so substring(0, 4) is the year and substring(0,
     * 10) is the date.
     */
    fun displayTimeConverter(timestamp: Long): String {
        val nowTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        val thenTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(timestamp * 1000))
        return when {
            thenTime.substring(0, 4) != nowTime.substring(0, 4) -> {
                thenTime.substring(0, 10)
            }
            thenTime.substring(0, 10) != nowTime -> {
                thenTime.substring(5, 10)
            }
            else -> {
                thenTime.substring(11)
            }
        }
    }

    /**
     * Caps the display at 10w+. Below 10000 the number is printed as is, and negative numbers also
     * take that branch; 12345 gives 1.2w, and 100000 or more gives 10w+.
     */
    fun numberFormatterConverter(number: Int): String {
        return when {
            number < 10000 -> {
                number.toString()
            }
            number in 10000..99999 -> {
                (
                    BigDecimal(
                        number
                    ).divide(
                        BigDecimal(10000)
                    ).setScale(1, BigDecimal.ROUND_DOWN).toString() + "w"
                    )
            }
            else -> {
                "10w+"
            }
        }
    }

    /**
     * 格式化计数(10000及以上以w为单位, 只保留一位小数)
     */
    @JvmName("formatCountOf")
    fun formatCount(count: Int) = count.formatCount()

    /**
     * Unlike numberFormatterConverter this has no upper cap, so 123456 gives 12.3w.
     */
    fun Int.formatCount(): String {
        return if (this >= 10000) {
            BigDecimal(this).divide(BigDecimal(10000)).setScale(1, BigDecimal.ROUND_DOWN).toString() + "w"
        } else {
            this.toString()
        }
    }

    /**
     * 格式化时间
     * @param timeCount secends
     *
     */
    fun getFormattedTimeCountText(timeCount: Int): String {
        // Each branch truncates by integer division, so 125 gives 2分 and 7200 gives 2小时. From
        // 36000000 seconds (10000 hours) upward the value is shown in units of 10000 hours cut to
        // one decimal, so 36000000 gives 1.0万小时.
        return when {
            timeCount < 60 -> {
                timeCount.toString() + "秒"
            }
            timeCount in 60..3599 -> {
                val min = timeCount / 60
                min.toString() + "分"
            }
            timeCount in 3600..35999999 -> {
                val hour = timeCount / 3600
                hour.toString() + "小时"
            }
            else -> {
                BigDecimal(
                    timeCount
                ).divide(BigDecimal(3600 * 10000), 1, BigDecimal.ROUND_DOWN).toString() + "万小时"
            }
        }
    }

    /**
     * 将两个时间的间隔格式化为 n秒/分/小时
     */
    fun getFormattedViewTimeText(time1: Long, time2: Long = TimeUtils.getNowMills()): String {
        // The diff is in milliseconds and argument order does not matter because of abs.
        // tenThousandHours is 10000 hours; at or beyond it, hours are divided by 10000 to one decimal.
        val diff = abs(time1 - time2)
        // The 60000L literal keeps this arithmetic in Long, which it needs because 10000 hours is
        // 36,000,000,000 ms and that exceeds the Int range.
        val oneHour = 60000L * 60
        val tenThousandHours = oneHour * 10000

        // The unit is chosen from diff, but the number printed comes from TimeUtils.getTimeSpan,
        // whose sign depends on argument order, hence abs on each result.
        return if (diff < 60000L) {
            abs(TimeUtils.getTimeSpan(time1, time2, TimeConstants.SEC)).toString() + "秒"
        } else if (60000L <= diff && diff < oneHour) {
            abs(TimeUtils.getTimeSpan(time1, time2, TimeConstants.MIN)).toString() + "分"
        } else if (oneHour <= diff && diff < tenThousandHours) {
            abs(TimeUtils.getTimeSpan(time1, time2, TimeConstants.HOUR)).toString() + "小时"
        } else {
            val hours = TimeUtils.getTimeSpan(time1, time2, TimeConstants.HOUR)
            // 123456 hours gives 12.3万小时. ROUND_DOWN cuts toward zero, and abs then removes a
            // minus sign left by the signed span.
            BigDecimal(hours).divide(BigDecimal(10000)).setScale(1, BigDecimal.ROUND_DOWN).toDouble().let {
                abs(it)
            }.toString() + "万小时"
        }
    }

    fun gotoBindPhonePage(context: Context) {
        context.startActivity(Intent(context, BindCellPhoneActivity::class.java))
    }

    /**
     * 跳转回主页
     */
    fun gotoHomePage() {
        // If MainPageActivity is already in the stack, finishing every other activity brings it
        // back; otherwise it is started first and the rest are finished after it.
        if (ActivityUtils.isActivityExistsInStack(MainPageActivity::class.java)) {
            ActivityUtils.finishOtherActivities(MainPageActivity::class.java)
        } else {
            ActivityUtils.startActivity(MainPageActivity::class.java)
            ActivityUtils.finishOtherActivities(MainPageActivity::class.java)
        }
    }

    fun gotoLogin() {
        gotoAppGuideLogin()
    }

    fun gotoLogin(context: Context) {
        gotoAppGuideLogin(context)
    }

    /**
     * Starts AppGuidanceActivity and finishes every other activity, so it is left alone in the
     * stack. Both gotoLogin overloads route here.
     */
    fun gotoAppGuideLogin(context: Context? = null, clearTask: Boolean = false) {
        ActivityUtils.startActivity(AppGuidanceActivity::class.java)
        ActivityUtils.finishOtherActivities(AppGuidanceActivity::class.java)
    }

    /**
     * Null and empty text are ignored silently; anything else goes through showToast and its
     * repeat check.
     */
    fun showToastIfNotEmpty(msg: String?) {
        if (msg == null || msg.isEmpty()) {
            return
        }
        showToast(msg)
    }

    fun showToast(msg: String) {
        if (msg.isEmpty()) return
        // 5秒内不重复显示
        if (msg == lastToastMessage && TimeUtils.getNowMills() - lastToastTime <= 5000) {
            return
        }
        // Message and time are recorded before the toast is displayed, so the 5-second window
        // starts at this call.
        lastToastMessage = msg
        lastToastTime = TimeUtils.getNowMills()
        // Toasty.Config is global, so the text size of 12 is set again before each toast is built.
        Toasty.Config.getInstance().setTextSize(12).apply()
        val toast = Toasty.normal(Muying.instance, msg)
        // Pins the toast to the top edge with no offset.
        toast.setGravity(Gravity.TOP, 0, 0)
        toast.setDuration(Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Skips the repeat check that showToast applies.
     */
    fun showToastLong(msg: String) {
        Toasty.Config.getInstance().setTextSize(12).apply()
        Toasty.normal(Muying.instance, msg, Toast.LENGTH_LONG).show()
    }

    fun showNormalToast(msg: String) {
        Toasty.Config.getInstance().setTextSize(12).apply()
        Toasty.normal(Muying.instance, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses Toasty's info style with its icon and leaves the global text size as the last call set
     * it.
     */
    fun showToastInfo(msg: String) {
        Toasty.info(Muying.instance, msg, Toast.LENGTH_SHORT, true).show()
    }

    /**
     * 重置url尺寸
     */
    fun resizeImageUrl(oriUrl: String): String {
        // buildUpon keeps the scheme, path and fragment but clears every existing query parameter.
        // The only parameter left is the x-oss-process resize, which asks for a 500 by 500 fill.
        val url = Uri.parse(oriUrl)
        return url.buildUpon().clearQuery().appendQueryParameter(
            "x-oss-process",
            "image/resize,m_fill,h_500,w_500"
        ).build().toString()
    }
}
