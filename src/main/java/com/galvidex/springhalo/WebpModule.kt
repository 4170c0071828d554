/*
 * Configures Glide app-wide so its disk cache sits in an "image" folder under the external app
 * cache path, capped at 100 MiB.
 */
package com.galvidex.springhalo

import android.content.Context
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class WebpModule : AppGlideModule() {

    companion object {
        /**
         * The getter rebuilds the path on every read.
         */
        val appImagePath: String
            get() = PathUtils.getExternalAppCachePath() + "/image"
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // Only the last 1024 becomes a Long, so this is 102400 * 1024L = 104857600 bytes.
        builder.setDiskCache(DiskLruCacheFactory(appImagePath,100 * 1024 * 1024.toLong()))
    }
}
