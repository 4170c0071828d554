// Stand-in for BoomMenu (not served): a round button with a dot per menu button; a tap lays the menu
// buttons over a dimmed screen, and tapping one reports it to the OnBoomListener.
package com.nightonke.boommenu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton

open class BoomMenuButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * buttonPlaceEnum is kept but never read in this stub, so it neither places the buttons nor
     * limits how many there are; BoomMenu uses it to decide where each button goes.
     */
    var buttonPlaceEnum: ButtonPlaceEnum = ButtonPlaceEnum.SC_3_1
    private val builders = ArrayList<TextOutsideCircleButton.Builder>()
    private var onBoomListener: OnBoomListener? = null
    private var menu: FrameLayout? = null
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFF6F61.toInt() }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    init {
        setWillNotDraw(false)
        setOnClickListener { boom() }
    }

    fun setOnBoomListener(listener: OnBoomListener?) {
        onBoomListener = listener
    }

    fun addBuilder(builder: TextOutsideCircleButton.Builder) {
        builders.add(builder)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint)
        val dots = builders.size.coerceAtLeast(1)
        val dotRadius = radius / 8
        for (i in 0 until dots) {
            val x = width / 2f + (i - (dots - 1) / 2f) * dotRadius * 3
            canvas.drawCircle(x, height / 2f, dotRadius, dotPaint)
        }
    }

    /**
     * The menu appears and disappears at once, with no animation, unlike BoomMenu, which animates
     * its buttons out from this view; so each WillShow/DidShow and WillHide/DidHide pair here
     * fires back to back.
     */
    private fun boom() {
        val root = rootView as? ViewGroup ?: return
        if (menu != null || builders.isEmpty()) return
        onBoomListener?.onBoomWillShow()
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
        builders.forEachIndexed { index, builder ->
            val button = builder.build(context)
            button.setOnClickListener {
                onBoomListener?.onClicked(index, button)
                reboom()
            }
            row.addView(button, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        menu = FrameLayout(context).apply {
            setBackgroundColor(0x88000000.toInt())
            setOnClickListener {
                onBoomListener?.onBackgroundClick()
                reboom()
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        root.addView(menu, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        onBoomListener?.onBoomDidShow()
    }

    private fun reboom() {
        val shown = menu ?: return
        onBoomListener?.onBoomWillHide()
        (shown.parent as? ViewGroup)?.removeView(shown)
        menu = null
        onBoomListener?.onBoomDidHide()
    }
}
