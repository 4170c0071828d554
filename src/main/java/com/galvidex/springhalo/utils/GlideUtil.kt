/*
 * Wraps Glide to save a remote image into the external Pictures/Camera folder, hand a loaded
 * Bitmap to a callback, load a URL into an ImageView while the Context is usable, and pick a
 * display scale from a local image's decoded size. downloadImageWithUrl loads the URL as a
 * Drawable only to learn whether it is a GifDrawable. It then calls downloadImage, which fetches
 * the file again and copies it under a timestamp name.
 */
package com.galvidex.springhalo.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.galvidex.springhalo.GlideApp
import java.io.File

object GlideUtil {

    /**
     * All saving happens inside onResourceReady, and a failed download ends silently because
     * onLoadFailed shows nothing.
     */
    fun downloadImage(context: Context, url: String, gif: Boolean = false) {
        Glide.with(context)
            .download(url)
            .listener(object : RequestListener<File> {
                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The file is named by the current millisecond, and the gif flag alone chooses
                    // .gif or .jpg, so any non-GIF source gets .jpg whatever its real format.
                    val sdCard = PathUtils.getExternalPicturesPath() + "/Camera"
                    val fileName =
                        if (gif) "${System.currentTimeMillis()}.gif" else "${System.currentTimeMillis()}.jpg"
                    try {
                        val file = File(sdCard, fileName)
                        // A false copy result and a thrown exception end in the same failure
                        // toast, and only a successful copy is passed to the media scanner.
                        if (!FileUtils.copy(resource, file)) {
                            ToastUtils.showLong("保存图片失败")
                        } else {
                            FileUtils.notifySystemToScan(file)
                            ToastUtils.showLong("保存图片成功")
                        }
                    } catch (e: Exception) {
                        LogUtils.e("保存图片：$e")
                        ToastUtils.showLong("保存图片失败")
                    }
                    // Returning false leaves the event unconsumed, so Glide still hands the result
                    // to the request's target.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean = false

            })
            .submit()
    }

    /**
     * If this first load fails nothing is saved, since downloadImage is only reached from
     * onResourceReady.
     */
    fun downloadImageWithUrl(context: Context, url: String) {
        Glide.with(context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                var isGif: Boolean = false
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    isGif = resource is GifDrawable
                    downloadImage(context, url, isGif)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean = false
            })
            .submit()
    }

    /**
     * platform is not read here and is only passed on as action's second argument; action runs
     * only for a non-null Bitmap and never on failure.
     */
    fun getBitmapWithUrl(context: Context, url: String, platform: String = "", action: (Bitmap, String) -> Unit) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource != null) {
                        action(resource,platform)
                    }
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean = false
            })
            .submit()
    }


    /**
     * Returns 2 for an empty path or a file that fails to decode (null result or
     * OutOfMemoryError). Otherwise the full bitmap is decoded just to read its size and is
     * recycled before returning. A non-Activity context makes the cast throw ClassCastException.
     */
    fun getImageScale(context: Context, imagePath: String?): Float {
        if (TextUtils.isEmpty(imagePath)) {
            return 2f
        }
        var bitmap: Bitmap? = null
        try {
            bitmap = BitmapFactory.decodeFile(imagePath)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        if (bitmap == null) return 2f
        val w = bitmap.width
        val h = bitmap.height
        val wm = (context as Activity).windowManager
        val screenW: Int = wm.defaultDisplay.width
        val screenH: Int = wm.defaultDisplay.height
        val scale: Float

        // Every branch but else gives screenW / w: a 540-px-wide image on a 1080-px screen gives
        // 2.0, and a 2160-px one gives 0.5. The else branch gives 1 when w == screenW with h <=
        // screenH, or when w < screenW with h == screenH.
        scale = when {
            w > screenW && h > screenH -> {
                screenW * 1.0f / w
            }
            w < screenW && h < screenH -> {
                screenW * 1.0f / w
            }
            w <= screenW && h > screenH -> {
                screenW * 1.0f / w
            }
            w > screenW && h <= screenH -> {
                screenW * 1.0f / w
            }
            else -> {
                1f
            }
        }
        bitmap.recycle()
        return scale
    }

    /**
     * Works like getImageScale except that imageWidth replaces the screen width. For example,
     * imageWidth 720 and a 1440 x 800 image on a 1920-px-high display take the w > screenW && h <=
     * screenH branch and give 0.5.
     */
    fun getImageScaleWithLimit(context: Context, imagePath: String?, imageWidth: Int): Float {
        if (TextUtils.isEmpty(imagePath)) {
            return 2f
        }
        var bitmap: Bitmap? = null
        try {
            bitmap = BitmapFactory.decodeFile(imagePath)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        if (bitmap == null) return 2f
        val w = bitmap.width
        val h = bitmap.height
        val wm = (context as Activity).windowManager
        val screenW: Int = imageWidth
        val screenH: Int = wm.defaultDisplay.height
        val scale: Float

        scale = when {
            w > screenW && h > screenH -> {
                screenW * 1.0f / w
            }
            w < screenW && h < screenH -> {
                screenW * 1.0f / w
            }
            w <= screenW && h > screenH -> {
                screenW * 1.0f / w
            }
            w > screenW && h <= screenH -> {
                screenW * 1.0f / w
            }
            else -> {
                1f
            }
        }
        bitmap.recycle()
        return scale
    }

    /**
     * Returns false for null or for a destroyed or finishing Activity, and any non-Activity
     * Context counts as valid.
     */
    fun isValid(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return false
            }
            if (context.isFinishing) {
                return false
            }
        }

        return true
    }

    /**
     * Skips the request when isValid rejects the Context, since Glide refuses to start loads for a
     * destroyed Activity.
     */
    fun loadImage(
        context: Context?,
        url: String,
        request: RequestOptions = RequestOptions(),
        imageView: ImageView
    ) {
        if (!isValid(context)) {
            return
        }
        context?.let {
            GlideApp.with(it)
                .load(url)
                .apply(request)
                .into(imageView)
        } ?: return
    }
}
