// Stand-in for the Aliyun short-video SDK's FaceUnityManager (not served): initialising it only records it.
package com.aliyun.demo.recorder.faceunity

import android.content.Context

class FaceUnityManager private constructor() {
    var initialised = false
        private set

    fun setUp(context: Context) {
        initialised = true
    }

    companion object {
        private val INSTANCE = FaceUnityManager()

        @JvmStatic
        fun getInstance(): FaceUnityManager = INSTANCE
    }
}
