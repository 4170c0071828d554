/*
 * Tracks the activity most recently created, started, resumed or paused, and turns activity start
 * and stop events into app-level foreground and background calls on ApplicationFrontBackImpl.
 * startedCount counts activities that are between onStart and onStop. Only its 0-to-1 and 1-to-0
 * transitions reach the listener, so switching between screens inside the app fires nothing.
 */
package com.galvidex.springhalo.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.blankj.utilcode.util.LogUtils

class AppLifeCycleCallBack : Application.ActivityLifecycleCallbacks {

    /**
     * Example: when moving from activity A to activity B, B starts before A stops. The count runs
     * 1, 2, 1, so no background call fires. Pressing home with only B visible takes it from 1 to 0
     * and reports background.
     */
    private var startedCount: Int = 0

    var currentActivity: Activity? = null
    private var frontBackListener: OnFrontAndBackListener = ApplicationFrontBackImpl()


    override fun onActivityCreated(activity: Activity, p1: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        if (startedCount == 0) {
            LogUtils.i(">>>>>>>>>>>>>>>>>>>切到前台  lifecycle")
            frontBackListener.onFrontAndBackListener(true)
        }

        startedCount += 1
    }

    override fun onActivityStopped(activity: Activity) {

        startedCount -= 1

        if (startedCount == 0) {
            LogUtils.i(">>>>>>>>>>>>>>>>>>>切到后台  lifecycle")
            frontBackListener.onFrontAndBackListener(false)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Compared by identity, so destroying an older activity does not clear a newer current
        // one.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, p1: Bundle) {
    }

}
