/*
 * Provides stateless extension helpers for the UI. They scroll lists to the top, turn stored
 * timestamps into date strings and rebuild a Uri's query string. They also attach one listener to
 * all views of a Group, make dialogs transparent, color text views, and clip views to an oval or a
 * rounded rectangle.
 */
package com.galvidex.springhalo.extension

import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.BabyInfo
import com.galvidex.springhalo.data.UserCompletionInfo

import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

/**
 * 本文件用于定义常用方法扩展
 */


/**
 * RecyclerView回到顶部扩展函数
 * 默认为瞬间回到顶部，可选平滑回到顶部
 */
fun RecyclerView.backToTop(isSmooth: Boolean = false) {
    // smoothScrollToPosition animates through the items, while scrollToPosition jumps straight to
    // the first one.
    if (isSmooth) {
        smoothScrollToPosition(0)
    } else {
        scrollToPosition(0)
    }
}

/**
 * 扩展一个Baby的属性即出生日期的String化值
 */
val BabyInfo.formattedBirthDate: String
    get() {
        // birth is in seconds, hence the times 1000, and any negative value gives an empty string.
        // Calendar months are zero-based, so one is added, and nothing is zero-padded: March 5,
        // 2021 becomes "2021-3-5".
        if (birth > -1) {
            val calendar = Calendar.getInstance()
            calendar.time = TimeUtils.millis2Date(birth * 1000L)
            return calendar.get(Calendar.YEAR).toString() + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)
        }
        return ""
    }

/**
 * 扩展一个UserCompletionInfo的属性即预产期的String化值
 */
val UserCompletionInfo.formattedExpectedDate: String
    get() {
        // Same rules as formattedBirthDate: dueDate is in seconds, a negative value gives an empty
        // string, and the output is unpadded year-month-day.
        if (dueDate > -1) {
            val calendar = Calendar.getInstance()
            calendar.time = TimeUtils.millis2Date(dueDate * 1000L)
            return calendar.get(Calendar.YEAR).toString() + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)
        }
        return ""
    }

/**
 * 经验被选为推荐的时间，如果是当前年显示月日，否则显示年月日
 */
fun getFormattedRecommendDate(recommendTime: Long): String {
    // recommendTime is already in milliseconds. Only the year picks the pattern: a time in the
    // current year shows month and day, and an older one adds the year, both in the default time
    // zone.
    val currCal = Calendar.getInstance().apply {
        time = Date()
    }
    val postedTime = Calendar.getInstance().apply {
        time = Date(recommendTime)
    }
    val pattern = if (currCal.get(Calendar.YEAR) == postedTime.get(Calendar.YEAR)) {
        "MM月dd日"
    } else {
        "yyyy年MM月dd日"
    }
    val timeStr = TimeUtils.millis2String(recommendTime, pattern)
    return "${timeStr}被选为推荐经验"
}

/**
 * URL参数替换扩展
 */
fun Uri.replaceUriParameter(uri: Uri, key: String, newValue: String): Uri {
    val params = uri.queryParameterNames
    // The result is built from the uri argument. An absent key is appended after the existing
    // parameters, so a=1&b=2 with key c gives a=1&b=2&c=x. A present key is replaced in place, so
    // key b gives a=1&b=x. Each name is read once with its first value, so repeated names
    // collapse.
    val newUri = if (!uri.queryParameterNames.contains(key)) {
        val builder = uri.buildUpon()//新建一个与当前相同的builder
        builder.clearQuery()//清除请求参数
        for (p in params) {
            builder.appendQueryParameter(
                p, uri.getQueryParameter(p)
            )
        }
        builder.appendQueryParameter(key, newValue)
        builder.build()
    } else {
        val builder = uri.buildUpon()
        builder.clearQuery()
        for (p in params) {
            builder.appendQueryParameter(p, if (p == key) newValue else uri.getQueryParameter(p))
        }
        builder.build()
    }
    return newUri
}

/**
 * 扩展一个Group的函数，实现对所引用控件的全局监听回调
 */
fun Group.setAllOnClickListener(listener: View.OnClickListener?) {
    // Every id the Group references is looked up from the root view and gets the same listener,
    // and passing null clears them.
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id).setOnClickListener(listener)
    }
}

/**
 * 设置 DialogFragment 背景透明的扩展方法,等效于将dialog的window设置背景为'透明'颜色
 */
fun DialogFragment.setDialogBackGroundTransparent() {
    // A bottom sheet is styled instead, which only works before its dialog is created. Other
    // dialogs must already exist, and nothing happens if the dialog or its window is null.
    if (this is BottomSheetDialogFragment) {
        setStyle(
            BottomSheetDialogFragment.STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    } else {
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }
}

/**
 * 根据点赞状态改变文案样式的扩展方法
 */
fun TextView.setLikeEffect(
    isLiked: Boolean = false,
    unLikeColorRes: Int = ColorUtils.getColor(R.color.text_6)
) {
    // unLikeColorRes goes straight to setTextColor, so it must be a resolved color value, as the
    // default is.
    if (isLiked) {
        setTextColor(ColorUtils.getColor(R.color.accent_2))
    } else {
        setTextColor(unLikeColorRes)
    }
}

/**
 * 根据文本状态改变文案样式的扩展方法
 */
fun TextView.setTextWithMainEffect(content: String, hintText: String = StringUtils.getString(R.string.input_comment_hint)) {
    // Empty content shows the hint in text_6, and any other content is shown in text_2.
    if (StringUtils.isEmpty(content)) {
        text = hintText
        setTextColor(ColorUtils.getColor(R.color.text_6))
    } else {
        text = content
        setTextColor(ColorUtils.getColor(R.color.text_2))
    }
}

/**
 * 将该控件所约束的区域变为圆形
 */
fun View.toOvalView() {
    // The outline is recomputed from the view's current size whenever it is requested, and
    // clipToOutline makes drawing follow it.
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline?) {
            outline?.setOval(0, 0, view.width, view.height)
        }
    }
    clipToOutline = true
}

/**
 * 将该控件所约束的区域变为圆角矩形
 */
fun View.toRoundCornerView(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline?) {
            outline?.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    clipToOutline = true
}

/**
 * 重载方法
 * URL参数替换扩展
 */
fun Uri.replaceUriParameter(uri: Uri, queryMap: Map<String, String>): Uri {
    val params = uri.queryParameterNames
    val builder = uri.buildUpon()//新建一个与当前相同的builder
    builder.clearQuery()//清除请求参数
    // LinkedHashMap keeps the uri's order. putAll overwrites existing keys in their old position
    // and appends new ones, so a=1&b=2 with {b=x, c=y} gives a=1&b=x&c=y.
    val paramsMap = LinkedHashMap<String, String?>()
    for (p in params) { //加当前的参数
        paramsMap[p] = uri.getQueryParameter(p)
    }
    paramsMap.putAll(queryMap)//加需要新增的参数

    val set = paramsMap.entries
    val iterator = set.iterator()
    while (iterator.hasNext()) {
        val entry = iterator.next()
        builder.appendQueryParameter(entry.key, entry.value)
    }
    val newUri = builder.build()
    return newUri
}
