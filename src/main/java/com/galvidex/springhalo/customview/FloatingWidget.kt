/*
 * A draggable floating button that restores a saved position when attached, follows the finger
 * inside its parent while staying within the parent's bounds, and on release bounces to the nearer
 * side edge. The touch fields are shared across one gesture: ACTION_DOWN captures the parent's
 * size and the touch point, ACTION_MOVE moves the view by the delta from the last point, and
 * ACTION_UP uses that last point to pick the edge. A throttled click opens QuestBoardActivity. The
 * view also shows a progress bar and fading alert text driven by QuestCountDownTimer callbacks.
 * Position is written to preferences only when recordPosition is called.
 */
package com.galvidex.springhalo.customview

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.galvidex.springhalo.QuestBoardActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.utils.QuestCountDownTimer
import com.jakewharton.rxbinding2.view.RxView
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.floating_widget_layout.view.*
import java.util.concurrent.TimeUnit
import kotlin.math.sqrt

class FloatingWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "FloatingWidget"
        private const val FLOAT_WIDGET_X = "float_widget_x"
        private const val FLOAT_WIDGET_Y = "float_widget_y"
    }

    /**
     * Last saved coordinates; -1 marks that nothing was stored.
     */
    private var lastX = -1f
    private var lastY = -1f

    /**
     * snapEnabled and draggable come from XML attributes in readAttributes and default to true;
     * isDragging is reset on each ACTION_DOWN.
     */
    private var snapEnabled = false
    private var draggable = false
    private var isDragging = false

    /**
     * Raw screen coordinates of the previous touch point, updated on every accepted move so each
     * move applies only the new delta.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f

    /**
     * Parent's window top and measured size, captured on ACTION_DOWN and used as the drag bounds
     * until the next press.
     */
    private var parentTop = 0
    private var parentWidth = 0
    private var parentHeight = 0

    private var edgeMargin = 0f

    /**
     * Vertical bounds for clampY; they apply only when both are above zero.
     */
    private var topLimit = 0f
    private var bottomLimit = 0f

    private var isVideo = false

    private var clickSubscription: Disposable? = null

    /**
     * The early finish action fires when the tick counter equals 79, which is the 80th tick, since
     * the counter starts at 0 and increments after the check.
     */
    private val countDownTotal = 79
    private var richTextTimeCounter = 0


    fun setTopBottomLimitation(topLimit: Float, bottomLimit: Float) {
        this.topLimit = topLimit
        this.bottomLimit = bottomLimit
    }

    init {
        readAttributes(context, attrs)
        // 14.5dp converted to pixels, the gap kept from the side edge after snapping.
        edgeMargin = ConvertUtils.dp2px(14.5f).toFloat()
        LayoutInflater.from(context).inflate(R.layout.floating_widget_layout, this)
    }

    /**
     * Always reports the event as handled, whatever the children return, so this view keeps
     * receiving the rest of the gesture.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        super.dispatchTouchEvent(event)
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) {
            return
        }
        // Restores the position saved by recordPosition; with both values at the -1 default the
        // layout position is kept.
        lastX = Prefs.getFloat(FLOAT_WIDGET_X, -1f)
        lastY = Prefs.getFloat(FLOAT_WIDGET_Y, -1f)
        if (lastX > 0 || lastY > 0) {
            LogUtils.i(TAG, "mLastX:$lastX---mLastX:$lastY")
            x = lastX
            y = lastY
            animate().setDuration(100).x(lastX).y(lastY).start()
        }
        // Subscribes anew on each attach; onDetachedFromWindow disposes the subscription.
        bindClickToOpen(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clickSubscription?.dispose()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (draggable) {
            val rawX = ev.rawX
            val rawY = ev.rawY
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    isDragging = false
                    touchDownX = rawX
                    touchDownY = rawY
                    // Parent bounds are read once per press, so the bounds from the press stay in
                    // use for the whole drag.
                    val groupView = parent as ViewGroup
                    val xy = intArrayOf(0, 0)
                    groupView.getLocationInWindow(xy)
                    parentHeight = groupView.measuredHeight
                    parentWidth = groupView.measuredWidth
                    parentTop = xy[1]
                }

                MotionEvent.ACTION_MOVE -> {
                    // Only move while the finger stays inside the parent
                    if (rawX >= 0 && rawX <= parentWidth && rawY >= parentTop && rawY <= parentTop + parentHeight) {
                        val dx = rawX - touchDownX
                        val dy = rawY - touchDownY
                        if (!isDragging) {
                            // Counts as a drag once the finger has moved at least 2 pixels from
                            // the previous point; once set it stays true until the next
                            // ACTION_DOWN.
                            isDragging = sqrt((dx * dx + dy * dy).toDouble()) >= 2
                        }

                        var newX = x + dx
                        var newY = y + dy
                        // Clamping keeps the whole view inside the parent; for example, a parent
                        // width of 1080 and a view width of 200 give maxX 880, so a newX of 900
                        // becomes 880.
                        val maxX = parentWidth - width.toFloat()
                        val maxY = parentHeight - height.toFloat()

                        if (newX < 0) {
                            newX = 0f
                        } else if (newX > maxX) {
                            newX = maxX
                        }
                        if (newY < 0) {
                            newY = 0f
                        } else if (newY > maxY) {
                            newY = maxY
                        }

                        x = newX
                        y = newY

                        // Resetting the reference point makes the next move relative to this one
                        // rather than to the press.
                        touchDownX = rawX
                        touchDownY = rawY
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // Snapping only after a real drag lets a plain tap reach the click handler.
                    if (snapEnabled && isDragging) {
                        val leftX = edgeMargin
                        val rightX = parentWidth - width.toFloat() - edgeMargin
                        val centerX = parentWidth.toFloat() / 2
                        // Picks the side by the final finger x; for example, with a parent width
                        // of 1080 the center is 540, so a release at 600 animates to x = 1080 -
                        // width - edgeMargin.
                        if (touchDownX <= centerX) {
                            animate().setInterpolator(BounceInterpolator()).setDuration(500).x(leftX)
                                .y(clampY(touchDownY)).start()
                        } else {
                            animate().setInterpolator(BounceInterpolator()).setDuration(500)
                                .x(rightX).y(clampY(touchDownY)).start()
                        }
                    }
                }
            }
        }

        // During a drag the event is consumed without calling super, which skips the framework's
        // ACTION_UP click handling, so a drag does not open the activity.
        return if (isDragging) true else super.onTouchEvent(ev)
    }


    /**
     * Saves the current x and y for the next attach; the widget never calls this itself, so
     * position is saved only when a caller does.
     */
    fun recordPosition() {
        LogUtils.i(TAG, "FLOAT_WIDGET_X:$x---FLOAT_WIDGET_Y:$y")
        Prefs.putFloat(FLOAT_WIDGET_X, x)
        Prefs.putFloat(FLOAT_WIDGET_Y, y)
    }

    fun setIsVideo(isVideo: Boolean) {
        this.isVideo = isVideo
    }

    fun resumeTimer(listener: QuestCountDownTimer.CountDownListener? = null) {
        QuestCountDownTimer.resumeCountDown(listener)
    }

    /**
     * Pauses the timer held by QuestCountDownTimer, then redraws the bar and text from the values
     * it exposes after pausing.
     */
    fun pauseTimer() {
        QuestCountDownTimer.pauseCountDown()
        progress_bar.max = QuestCountDownTimer.totalTime
        progress_bar.progress = QuestCountDownTimer.initProgress
        progress_text_tv.text = QuestCountDownTimer.formatTime
    }

    fun setDefaultTimeText(timeText: String) {
        progress_text_tv.text = timeText
    }

    /**
     * Fades the text in over 200 ms, then after 2500 ms fades it out over 500 ms; the text ends at
     * alpha 0 but stays VISIBLE. Handler() binds to the calling thread's Looper, so this must be
     * called from a thread that has one, such as the main thread.
     */
    fun showFloatToastGuideText(guideText: String) {
        float_alert_tv.visibility = View.VISIBLE
        float_alert_tv.animate().setDuration(200).alpha(1f).start()
        float_alert_tv.text = (guideText)
        val handler = Handler()
        handler.postDelayed(object : Runnable {

            override fun run() {
                float_alert_tv.animate().setDuration(500).alpha(0f).setListener(object :
                    Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator?) {

                    }

                    override fun onAnimationEnd(p0: Animator?) {

                    }

                    override fun onAnimationCancel(p0: Animator?) {

                    }

                    override fun onAnimationRepeat(p0: Animator?) {

                    }
                }).start()
            }
        }, 2500)
    }

    /**
     * Uses the same fade sequence as showFloatToastGuideText and shows text such as +5; zero or
     * negative points show nothing.
     */
    fun showFloatToast(points: Int) {
        if (points > 0) {
            float_alert_tv.visibility = View.VISIBLE
            float_alert_tv.animate().setDuration(200).alpha(1f).start()
            float_alert_tv.text = ("+" + points)
            val handler = Handler()
            handler.postDelayed(object : Runnable {

                override fun run() {
                    float_alert_tv.animate().setDuration(500).alpha(0f).setListener(object :
                        Animator.AnimatorListener {
                        override fun onAnimationStart(p0: Animator?) {

                        }

                        override fun onAnimationEnd(p0: Animator?) {

                        }

                        override fun onAnimationCancel(p0: Animator?) {

                        }

                        override fun onAnimationRepeat(p0: Animator?) {

                        }
                    }).start()
                }
            }, 2500)
        }
    }

    /**
     * Builds a listener that mirrors timer state into the progress bar and label. It then either
     * resumes a paused countdown stored by QuestCountDownTimer, in which case totalTime is not
     * used, or starts a new countdown with totalTime. finishAction(true) is the early call and
     * finishAction(false) the final one.
     */
    fun startCountDown(
        totalTime: Int = 30000,
        skipFinish: Boolean = false,
        finishAction: (show: Boolean) -> Unit = {}
    ) {

        val listener = object : QuestCountDownTimer.CountDownListener {
            override fun onTimeStart(formatText: String, total: Int, initPro: Int) {
                progress_bar.max = total
                progress_bar.progress = initPro
                progress_text_tv.text = formatText
            }

            override fun onTimeTick(time: Int, formatText: String) {
                progress_bar.progress = time
                progress_text_tv.text = formatText
                /*富文本弹框提前展示*/
                if (!skipFinish && richTextTimeCounter == countDownTotal) {
                    finishAction.invoke(true)
                }
                richTextTimeCounter++
                LogUtils.i("richTextTimeCounter:" + richTextTimeCounter)
            }

            override fun onTimeOver(finishText: String) {
                progress_text_tv.text = finishText
                finishAction.invoke(false);
            }
        }

        /*有本地暂停进度则恢复,否则重新开始*/
        if (QuestCountDownTimer.hasLocalPausedProgress()) {
            QuestCountDownTimer.resumeCountDown(listener)
        } else {
            QuestCountDownTimer.startCountDown(
                timeLimit = totalTime, countDownListener = listener
            )
        }
    }

    /**
     * With both limits set, a y outside them returns the nearer limit unchanged. Any other y, or
     * any y when a limit is unset, is returned moved up by the view's height; for example, y 900
     * and height 120 give 780.
     */
    private fun clampY(y: Float): Float {
        if (topLimit > 0f && bottomLimit > 0f) {
            if (y < topLimit) {
                return topLimit
            } else if (y > bottomLimit) {
                return bottomLimit
            }
        }
        return y - height
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // Reads the first two attributes of R.styleable.FloatingWidget by index, snap first and
        // drag second, both true when absent; recycle returns the array for reuse.
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FloatingWidget)
        snapEnabled = styledAttrs.getBoolean(0, true)
        draggable = styledAttrs.getBoolean(1, true)
        styledAttrs.recycle()
    }

    private fun bindClickToOpen(view: View) {
        // throttleFirst passes only the first click in each 2-second window, so rapid taps open
        // the activity once.
        clickSubscription = RxView.clicks(view)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                QuestBoardActivity.showActivity(context)
            }
    }
}
