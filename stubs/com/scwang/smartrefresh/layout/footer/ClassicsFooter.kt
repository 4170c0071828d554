// Stand-in for SmartRefreshLayout 1.x (not served): the served 2.0.5 classics footer.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.util.AttributeSet

open class ClassicsFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.footer.ClassicsFooter(context, attrs)
