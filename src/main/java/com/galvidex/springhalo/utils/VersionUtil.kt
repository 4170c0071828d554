/*
 * Compares dotted numeric version strings part by part and reports whether the second is newer
 * than the first.
 */
package com.galvidex.springhalo.utils

import com.blankj.utilcode.util.StringUtils

object VersionUtil {
    fun isHigherVersion(oldVersion: String, rightVersion: String): Boolean {
        if (StringUtils.isEmpty(oldVersion) || StringUtils.isEmpty(rightVersion)) {
            return false
        }
        // A version without a dot, such as "3", always gives false.
        if (!oldVersion.contains(".") || !rightVersion.contains(".")) {
            return false
        }

        // Empty and missing parts count as 0, so 1.2 equals 1.2.0; a non-numeric part makes toInt
        // throw.
        val oldParts = oldVersion.split(".").map { if (it.isEmpty()) 0 else it.toInt() }
        val rightParts = rightVersion.split(".").map { if (it.isEmpty()) 0 else it.toInt() }
        for (i in 0 until maxOf(oldParts.size, rightParts.size)) {
            val oldPart = oldParts.getOrElse(i) { 0 }
            val rightPart = rightParts.getOrElse(i) { 0 }
            // The first differing part decides numerically, so old 1.9 against right 1.10 gives
            // true.
            if (rightPart != oldPart) {
                return rightPart > oldPart
            }
        }
        return false
    }
}
