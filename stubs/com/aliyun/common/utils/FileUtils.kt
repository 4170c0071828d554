// Stand-in for the Aliyun short-video SDK's FileUtils (not served): the system temp directory.
package com.aliyun.common.utils

object FileUtils {
    @JvmStatic
    fun getTempDirectoryPath(): String = System.getProperty("java.io.tmpdir") ?: "/tmp"
}
