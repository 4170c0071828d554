// Stand-in for SmartRefreshLayout 1.x (not served): its SmartUtil, handing on to the served 2.0.5 one.
package com.scwang.smartrefresh.layout.util

object SmartUtil {
    @JvmStatic
    fun dp2px(dpValue: Float): Int = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(dpValue)
}
