/*
 * Center-crops a bitmap to a 16:9 or 5:4 aspect ratio and returns the result of ImageUtils.clip.
 * Each method checks whether the image is too tall or too wide for the target ratio. It then trims
 * the extra part equally from both sides of that dimension. The offset and the far edge are
 * truncated to Int separately, so the result can be one pixel off the exact ratio.
 */
package com.galvidex.springhalo.utils

import android.graphics.Bitmap
import com.blankj.utilcode.util.ImageUtils

object ImageEffect {
    /**
     * 16:9尺寸图片
     */
    fun clip16to9Bitmap(bitmap: Bitmap): Bitmap {
        val srcWidth = bitmap.width
        val srcHeight = bitmap.height
        return if (srcWidth >= srcHeight) {
            val x: Int
            val y: Int
            val endx: Int
            val endy: Int
            // For wide or square input, the code first tries to keep the full height and a width
            // of 16/9 of it; a negative margin means the image is not wide enough, so the height
            // is cropped instead.
            val clipWidth = srcHeight.toFloat() * (16 / 9f)
            val tempx =
                (srcWidth.toFloat() - clipWidth) / 2f
            // 高比较大
            if (tempx < 0f) {
                // For 1000x1000, tempx is about -388.9. Here clipHeight becomes 562.5 and tempy
                // 218.75, giving y 218, endy 781 and a 1000x563 result.
                val clipHeight = srcWidth.toFloat() / (16 / 9f)
                val tempy =
                    (srcHeight.toFloat() - clipHeight) / 2f
                x = 0
                y = tempy.toInt()
                endx = srcWidth
                // 裁剪高
                endy = (clipHeight + tempy).toInt()
            } else {
                // For 1920x1000, tempx is about 71.1, so x is 71 and endx is 1848, giving a
                // 1777x1000 crop.
                x = tempx.toInt()
                y = 0
                endx = (clipWidth + tempx).toInt()
                endy = srcHeight
                // 裁剪宽
            }
            ImageUtils.clip(bitmap, x, y, endx - x, endy - y)
        } else if (srcWidth < srcHeight) {
            // Portrait input keeps the full width and crops the height to width times 9/16; for
            // 900x1600, y is 546 and endy is 1053.
            val clipHeight = srcWidth / (16 / 9f)
            val tempy =
                (srcHeight - clipHeight) / 2
            val x = 0
            val y = tempy.toInt()
            val endx = srcWidth
            // 裁剪高
            val endy = (clipHeight + tempy).toInt()
            ImageUtils.clip(bitmap, x, y, endx - x, endy - y)
        } else {
            bitmap
        }
    }

    /**
     * 5:4尺寸图片
     */
    fun clipWXMiniBitmap(bitmap: Bitmap): Bitmap {
        val srcWidth = bitmap.width
        val srcHeight = bitmap.height
        return if (srcWidth >= srcHeight) {
            val x: Int
            val y: Int
            val endx: Int
            val endy: Int
            val clipWidth = (5 / 4.0) * srcHeight.toDouble()
            val tempx =
                (srcWidth.toDouble() - clipWidth) / 2.0
            // 高比较大
            if (tempx < 0.0) {
                // For 1000x1000, clipWidth is 1250 and tempx is -125, so rows 100 to 900 are kept,
                // a height of 800.
                val clipHeight = srcWidth.toDouble() * (4 / 5.0)
                val tempy =
                    (srcHeight.toDouble() - clipHeight) / 2.0
                x = 0
                y = tempy.toInt()
                endx = srcWidth
                // 裁剪高
                endy = (clipHeight + tempy).toInt()
            } else {
                x = tempx.toInt()
                y = 0
                endx = (clipWidth + tempx).toInt()
                endy = srcHeight
                // 裁剪宽
            }
            ImageUtils.clip(bitmap, x, y, endx - x, endy - y)
        } else if (srcWidth < srcHeight) {
            // Portrait input keeps the full width and crops the height to four fifths of the
            // width, centered vertically.
            val clipHeight = srcWidth * (4 / 5.0)
            val tempy =
                (srcHeight - clipHeight) / 2
            val x = 0
            val y = tempy.toInt()
            val endx = srcWidth
            // 裁剪高
            val endy = (clipHeight + tempy).toInt()
            ImageUtils.clip(bitmap, x, y, endx - x, endy - y)
        } else {
            bitmap
        }
    }
}
