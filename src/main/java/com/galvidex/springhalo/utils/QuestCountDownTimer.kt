/*
 * A process-wide countdown that lowers a millisecond counter once per second on a background
 * coroutine and reports start, ticks and the end to a listener on the main thread. Pausing cancels
 * the job and saves the remaining counter and the limit in Prefs. Resuming reads them back and
 * starts a new countdown, and a countdown that reaches its end clears them. The inLock flag makes
 * a start call return early while a countdown is running.
 */
package com.galvidex.springhalo.utils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val KEY_PAUSED_TIME = "key_paused_time"
const val KEY_TIME_LIMIT = "key_time_limit"

object QuestCountDownTimer {
    private val TAG = "QuestCountDownTimer"
    private var countDownJob: Job? = null
    /**
     * True while a countdown coroutine runs; the end of the loop and pauseCountDown set it back to
     * false.
     */
    private var inLock = false
    private var mCounter = 0

    private var defaultTimeLimit: Int = 6000 //doNotModify
    private var timeLimit: Int = defaultTimeLimit


    fun startCountDown(
        counter: Int = 0,
        timeLimit: Int = defaultTimeLimit,
        countDownListener: CountDownListener?
    ) {
        if (inLock) {
            LogUtils.e(TAG, "全局倒计时中，待结束后重新开启")
            return
        }
        _countDownListener = countDownListener
        QuestCountDownTimer.timeLimit = timeLimit
        countDownJob = GlobalScope.launch(Dispatchers.Default) {
            LogUtils.i("counterStart:$timeLimit")
            inLock = true
            // A counter of zero or less means a fresh start from the full limit. With counter 2500
            // and limit 6000, onTimeStart gets "00:02" and an initial progress of 3500.
            mCounter = if (counter <= 0) timeLimit else counter
            withContext(Dispatchers.Main) {
                countDownListener?.onTimeStart(formatMillis(mCounter), timeLimit, timeLimit - mCounter)
            }
            // Only whole seconds are counted down. 2500 goes to 1500, then to 500, then stops
            // after two ticks, and the 500 left over is never reported. Each tick passes the
            // elapsed time, timeLimit - mCounter.
            while (mCounter >= 1000) {
                mCounter -= 1000
                LogUtils.i("counterTick:$mCounter")
                delay(1000)
                withContext(Dispatchers.Main) {
                    countDownListener?.onTimeTick(timeLimit - mCounter, formatTime)
                }
            }
            inLock = false
            withContext(Dispatchers.Main) {
                countDownListener?.onTimeOver(formatTime)
                clearPausedPrefs()
            }
            LogUtils.i("counterOver:$mCounter")
        }
    }

    private var _countDownListener: CountDownListener? = null
    fun resumeCountDown(countDownListener: CountDownListener? = null) {
        countDownListener?.let { _countDownListener = it }
        // If nothing was saved, the in-memory counter and limit are used instead.
        startCountDown(
            Prefs.getInt(KEY_PAUSED_TIME, mCounter),
            Prefs.getInt(KEY_TIME_LIMIT, timeLimit),
            _countDownListener
        )
    }

    /**
     * Missing keys read as -1, so this is true only when both saved values are positive.
     */
    fun hasLocalPausedProgress(): Boolean =
        Prefs.getInt(KEY_PAUSED_TIME, -1) > 0 && Prefs.getInt(
            KEY_TIME_LIMIT,
            -1
        ) > 0

    private fun clearPausedPrefs() {
        Prefs.remove(KEY_PAUSED_TIME)
        Prefs.remove(KEY_TIME_LIMIT)
    }

    fun pauseCountDown() {
        countDownJob?.apply {
            cancel()
            inLock = false
            Prefs.putInt(KEY_PAUSED_TIME, mCounter)
            Prefs.putInt(KEY_TIME_LIMIT, timeLimit)
        }
    }


    /**
     * Any value under 1000 formats as "00:00".
     */
    private fun formatMillis(mCounter: Int): String =
        if (mCounter >= 1000) {
            TimeUtils.millis2String(mCounter.toLong(), "mm:ss").let {
                LogUtils.i(TAG, "$it")
                it
            }
        } else
            "00:00"

    val totalTime: Int
        get() {
            // A zero limit falls back to five minutes.
            return if (timeLimit != 0) timeLimit else 5 * 60 * 1000 //5min
        }
    val formatTime: String get() = formatMillis(mCounter)
    val initProgress: Int
        get() = totalTime - mCounter


    interface CountDownListener {
        //每秒tick
        fun onTimeTick(timeLeft: Int, currentFormatTime: String)

        //三件套初始化
        fun onTimeStart(formatTime: String, totalTime: Int, initProgress: Int)

        //时间到了
        fun onTimeOver(formatTime: String)
    }
}
