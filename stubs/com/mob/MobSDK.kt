// Stand-in for MobSDK (the ShareSDK platform, a third-party sharing service, not served).
package com.mob

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobSDK {
    private var context: Context? = null

    /** The privacy-policy answer last submitted, or null before any. */
    @JvmStatic
    var policyGranted: Boolean? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun submitPolicyGrantResult(granted: Boolean, callback: OperationCallback<Void?>?) {
        policyGranted = granted
        callback?.let { Handler(Looper.getMainLooper()).post { it.onComplete(null) } }
    }
}
