/*
 * RxJava Observer interface whose four callbacks default to a single debug log line. Implementers
 * override only the events they need and keep logging for the rest.
 */
package com.galvidex.springhalo.net.response

import com.blankj.utilcode.util.LogUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

interface RestApiObserver<T : Any?> : Observer<T> {
    override fun onNext(t: T) {
        LogUtils.d("onNext Called");
    }

    override fun onComplete() {
        LogUtils.d("onComplete Called");
    }

    override fun onSubscribe(d: Disposable) {
        LogUtils.d("onSubscribe Called");
    }

    override fun onError(e: Throwable) {
        LogUtils.d("onError Called"); }
}
