// Stand-in for MobSDK (the ShareSDK platform, a third-party sharing service, not served).
package com.mob

import android.content.Context

object MobSDK {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context? = context
}
