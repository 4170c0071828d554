// Stand-ins for the Aliyun short-video SDK's services (not served): initialising them only records it.
package com.aliyun.private_service

import android.content.Context

object PrivateService {
    var licensePath: String? = null
        private set

    @JvmStatic
    fun initService(context: Context, licensePath: String) {
        this.licensePath = licensePath
    }
}
