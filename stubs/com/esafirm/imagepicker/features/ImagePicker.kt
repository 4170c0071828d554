// Stand-in for esafirm ImagePicker (a device picker UI, not served). There is no picker screen: the files a
// person picks are the ones a run or test puts in ImagePicker.pickedPaths (the camera takes the first of them).
// start() posts the result to the main looper and hands it to the activity's own onActivityResult (called by
// reflection, as the framework would after a startActivityForResult), with RESULT_OK and the paths, or
// RESULT_CANCELED when nothing is picked. No Activity is declared.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.esafirm.imagepicker.model.Image
import java.net.URLConnection

class ImagePicker private constructor(private val activity: Activity) {
    private var limit = Int.MAX_VALUE
    private var includeVideo = true

    // The stand-in has no picker grid, so there is no camera tile to show or hide.
    fun showCamera(show: Boolean) = this

    fun limit(count: Int) = apply { limit = count }

    fun includeVideo(include: Boolean) = apply { includeVideo = include }

    fun start() {
        val paths = pickedPaths.filter { includeVideo || URLConnection.guessContentTypeFromName(it)?.startsWith("video/") != true }
        deliver(activity, paths.take(limit))
    }

    companion object {
        const val RC_IMAGE_PICKER = 553
        private const val EXTRA_PATHS = "selectedImages"

        /** The files the person picks (a run or test sets them). */
        @JvmStatic
        var pickedPaths: List<String> = emptyList()

        @JvmStatic
        fun create(activity: Activity) = ImagePicker(activity)

        @JvmStatic
        fun cameraOnly() = CameraOnlyConfig()

        @JvmStatic
        fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?) =
            requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null

        @JvmStatic
        fun getImages(data: Intent?): List<Image> =
            data?.getStringArrayListExtra(EXTRA_PATHS)?.map { Image(it) } ?: emptyList()

        internal fun deliver(activity: Activity, paths: List<String>) {
            Handler(Looper.getMainLooper()).post {
                val data = if (paths.isEmpty()) null else Intent().putStringArrayListExtra(EXTRA_PATHS, ArrayList(paths))
                val resultCode = if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
                Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                    .apply { isAccessible = true }
                    .invoke(activity, RC_IMAGE_PICKER, resultCode, data)
            }
        }
    }
}

class CameraOnlyConfig internal constructor() {
    fun start(activity: Activity) = ImagePicker.deliver(activity, ImagePicker.pickedPaths.take(1))
}
