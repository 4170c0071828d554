// Stand-in for the Aliyun short-video SDK's StringUtils (not served).
package com.aliyun.common.utils

object StringUtils {
    @JvmStatic
    fun isEmpty(s: CharSequence?) = s.isNullOrEmpty()
}
