package com.galvidex.springhalo.schedulers

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs requests on the IO scheduler and delivers their results on the main thread.
 */
class SchedulerProvider private constructor() {

    fun <T> applySchedulers(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        private val INSTANCE = SchedulerProvider()

        @JvmStatic
        fun getInstance(): SchedulerProvider = INSTANCE
    }
}
