// Stand-in for Snacky (not served): builds a real material Snackbar on the activity's content view;
// error() and info() give it a red or blue background unless a background colour was set.
package de.mateware.snacky

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

class Snacky private constructor() {
    class Builder internal constructor() {
        private var activity: Activity? = null
        private var text: CharSequence = ""
        private var textColor: Int? = null
        private var backgroundColor: Int? = null
        private var icon: Drawable? = null
        private var centerText = false
        private var duration = Snackbar.LENGTH_SHORT

        fun setActivity(activity: Activity) = apply { this.activity = activity }
        fun setText(text: CharSequence) = apply { this.text = text }
        fun setTextColor(color: Int) = apply { textColor = color }
        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
        fun setIcon(icon: Drawable) = apply { this.icon = icon }
        fun centerText() = apply { centerText = true }
        fun setDuration(duration: Int) = apply { this.duration = duration }

        fun error(): Snackbar = build(ERROR_COLOR)
        fun info(): Snackbar = build(INFO_COLOR)

        /**
         * The Snackbar can only sit on the activity's content view, since this stub has no setView
         * to name another parent as Snacky's builder does.
         */
        private fun build(defaultBackground: Int): Snackbar {
            val parent = activity?.findViewById<View>(android.R.id.content)
                ?: throw IllegalStateException("Snacky needs setActivity")
            val snackbar = Snackbar.make(parent, text, duration)
            snackbar.view.setBackgroundColor(backgroundColor ?: defaultBackground)
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.run {
                textColor?.let { setTextColor(it) }
                icon?.let {
                    setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
                    compoundDrawablePadding = (8 * resources.displayMetrics.density).toInt()
                }
                if (centerText) {
                    gravity = Gravity.CENTER
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }
            }
            return snackbar
        }
    }

    companion object {
        private val ERROR_COLOR = Color.parseColor("#D50000")
        private val INFO_COLOR = Color.parseColor("#3F51B5")

        @JvmStatic
        fun builder() = Builder()
    }
}
