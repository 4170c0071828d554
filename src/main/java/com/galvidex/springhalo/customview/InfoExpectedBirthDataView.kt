/*
 * Shows a read-only expected birth date in a ConstraintLayout inflated from
 * completion_expected_birth_date_item.
 */
package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvidex.springhalo.R

/**
 * 动态内容：[预产期.日期]View - 不可编辑
 */
class InfoExpectedBirthDataView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This is null until init assigns it from the layout. Callers set the date text through it.
     */
    var dateTv: TextView? = null

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.completion_expected_birth_date_item, this)
        dateTv = rootView.findViewById(R.id.expected_birth_date_tv)
        // 消费点击，不做任何处理
        rootView.setOnClickListener { }
    }
}
