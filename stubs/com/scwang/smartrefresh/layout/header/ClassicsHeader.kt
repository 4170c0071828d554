// Stand-in for SmartRefreshLayout 1.x (not served): the served 2.0.5 classics header as a 1.x RefreshHeader.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.api.RefreshHeader

open class ClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.header.ClassicsHeader(context, attrs), RefreshHeader
