// Stand-in for the Aliyun short-video SDK's QupaiHttpFinal (not served): initialising it only records it.
package com.aliyun.common.httpfinal

class QupaiHttpFinal private constructor() {
    var initialised = false
        private set

    fun initOkHttpFinal() {
        initialised = true
    }

    companion object {
        private val INSTANCE = QupaiHttpFinal()

        @JvmStatic
        fun getInstance(): QupaiHttpFinal = INSTANCE
    }
}
