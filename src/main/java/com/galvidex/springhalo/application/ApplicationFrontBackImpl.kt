/*
 * Reacts to the app switching between foreground and background. On foreground it records a LOGIN
 * event with the notification status and queues a one-time UploadWorker. On background it records
 * FOCUS_OFF and stores the switch time.
 */
package com.galvidex.springhalo.application

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.TimeUtils
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.task.UploadWorker

class ApplicationFrontBackImpl : OnFrontAndBackListener {

    /**
     * This starts at construction time. A first foreground within 60000 ms of creating this object
     * therefore also meets the check below.
     */
    private var lastSwitchMillis = TimeUtils.getNowMills()

    override fun onFrontAndBackListener(isFront: Boolean) {
        if (isFront){

            // pushStatus is "1" when notifications are enabled, otherwise "0".
            FireLog.recordEvent(
                    action = LogAction.LOGIN,
                    pushStatus = if (NotificationUtils.areNotificationsEnabled()) "1" else "0"
            )
            // uploads the log file a run left behind (task/UploadWorker)
            WorkManager.getInstance(Muying.instance).enqueue(OneTimeWorkRequest.from(UploadWorker::class.java))
            // Measures the time elapsed since the last background switch. For example, returning
            // after 45000 ms logs, while returning after 90000 ms does not.
            if ((TimeUtils.getNowMills() - lastSwitchMillis) <= 60000){
                LogUtils.i("Switched to background")
            }

        }else{
            FireLog.recordEvent(
                    action = LogAction.FOCUS_OFF
            )
            lastSwitchMillis = TimeUtils.getNowMills()
        }


    }



}
