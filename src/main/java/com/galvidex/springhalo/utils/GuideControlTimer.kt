/*
 * Shows bubble guides one at a time at set delays, measured from the latest time items were added.
 * Each putGuideView merges items into guideItemList sorted by time, snapshots it into
 * guideViewList, cancels any running countdown and starts a new one. The countdown shows each due
 * item unless GuideUtil reports its type as already shown, then runs its action and removes it.
 * markGuideAsRead and stopAllAndClear drop items early.
 */
package com.galvidex.springhalo.utils

import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.cpiz.android.bubbleview.BubbleTextView
import com.galvidex.springhalo.data.GuideItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GuideControlTimer {
    private const val TAG = "GuideControlTimer"
    private var job: Job? = null

    /**
     * Snapshot of pending items taken at each putGuideView; shown items stay here, so
     * clearAndHideGuides can still hide them.
     */
    private val guideViewList = mutableListOf<GuideItem>()

    /**
     * Pending items in ascending time order, and the countdown only reads index 0.
     */
    private val guideItemList = mutableListOf<GuideItem>()

    //倒计时的时间
    private var maxTime = 60 * 1000

    //计时器是否在运行
    private var lockCount: Boolean = false


    /**
     * 初始弹出引导窗口
     */
    private fun startTimerIfNeeded() {
        if (guideItemList.isEmpty() || lockCount) return
        startCountdown()
    }

    /**
     *
     * 执行点击，隐藏引导窗口的动作，并清空引导窗口列表
     */
    private fun clearAndHideGuides() {
        guideItemList.clear()
        guideViewList.let {
            if (it.isNotEmpty()) {
                for (g in it) {
                    val textView = g.bubbleTextView
                    if (textView.visibility == View.VISIBLE) {
                        textView.performClick()
                        textView.visibility = View.GONE
                    }
                }
                guideViewList.clear()
            }
        }
    }

    /**
     * The counter starts at 0 and moves in 1000 ms steps, and the equality check right after a
     * step lets a due item fire on that same pass. For example, times 2000 and 5000 show bubbles
     * after about 2 s and 5 s.
     */
    private fun startCountdown() {
        // Runs on Main so the guide lists are only touched from the main thread.
        job = GlobalScope.launch(Dispatchers.Main) {
            var counterOver = 0
            LogUtils.i(TAG, "startTimer")
            // Runs ticks for 1000..61000 ms. A head time that is not one of these values blocks
            // every later item. Items sharing a time fire on the same tick.
            while (counterOver <= maxTime && guideItemList.isNotEmpty()) {
                lockCount = true
                val timeLimit = guideItemList[0]
                LogUtils.i(TAG, "checkCounter:${counterOver}--timeLimit:${timeLimit}.time")

                if (counterOver != timeLimit.time) {
                    counterOver += 1000
                    delay(1000)
                }
                if (counterOver == timeLimit.time) {
                    // A shown type is dropped without advancing the counter, so the next item with
                    // the same time is checked at once.
                    if (GuideUtil.hasShownGuide(timeLimit.guideType)) {
                        guideItemList.remove(timeLimit)
                        continue
                    }
                    withContext(Dispatchers.Main) {
                        timeLimit.bubbleTextView.processGuide(timeLimit.guideType)
                        timeLimit.action.invoke()
                        guideItemList.remove(timeLimit)
                    }
                }
            }
            lockCount = false
            LogUtils.i(TAG, "counterOver:${counterOver}")
        }
    }

    /**
     * Resets lockCount here because a job cancelled during delay never reaches the reset after its
     * loop.
     */
    private fun cancelTimer() {
        job?.cancel()
        lockCount = false
    }

    /**
     * Remove guide
     */
    fun markGuideAsRead(bubbleTextView: BubbleTextView) {
        if (bubbleTextView.visibility == View.VISIBLE) {
            bubbleTextView.performClick()
        }

        if (guideItemList.isNotEmpty()) {
            // Only the first item holding this exact bubble is removed.
            val clickRemoveItem = guideItemList.find { it.bubbleTextView == bubbleTextView }
            if (clickRemoveItem != null) {
                guideItemList.remove(clickRemoveItem)
            }
        }
    }

    fun putGuideView(guideItem: GuideItem) {
        guideItemList.add(guideItem)

        guideViewList.clear()
        if (guideItemList.size > 1) {
            guideItemList.sortWith { o1, o2 ->
                o1.time.compareTo(o2.time)
            }
        }
        guideViewList.addAll(guideItemList)
        // Each add restarts the countdown from zero.
        cancelTimer()
        startTimerIfNeeded()
    }

    fun putGuideView(list: MutableList<GuideItem>) {
        // The merged list is sorted, as in the single-item overload.
        guideItemList.addAll(list)
        if (guideItemList.size > 1) {
            guideItemList.sortWith { o1, o2 ->
                o1.time.compareTo(o2.time)
            }
        }
        guideViewList.clear()
        guideViewList.addAll(guideItemList)
        cancelTimer()
        startTimerIfNeeded()
    }

    fun stopAllAndClear() {
        cancelTimer()
        clearAndHideGuides()
    }
}
