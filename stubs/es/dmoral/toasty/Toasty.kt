// Stand-in for Toasty (not served): a real Toast whose view is a rounded, tinted text with an optional icon.
package es.dmoral.toasty

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

object Toasty {
    private const val NORMAL_COLOR = 0xFF353A3E.toInt()
    private const val INFO_COLOR = 0xFF3F51B5.toInt()
    private var textSize = 16

    @JvmStatic
    @JvmOverloads
    fun normal(context: Context, message: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast =
        custom(context, message, 0, NORMAL_COLOR, duration)

    @JvmStatic
    fun info(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        custom(context, message, if (withIcon) android.R.drawable.ic_dialog_info else 0, INFO_COLOR, duration)

    @Suppress("DEPRECATION")
    private fun custom(context: Context, message: CharSequence, icon: Int, tint: Int, duration: Int): Toast {
        val density = context.resources.displayMetrics.density
        val view = TextView(context).apply {
            text = message
            setTextColor(Color.WHITE)
            textSize = this@Toasty.textSize.toFloat()
            gravity = Gravity.CENTER_VERTICAL
            val padding = (12 * density).toInt()
            setPadding(padding * 2, padding, padding * 2, padding)
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            compoundDrawablePadding = padding
            background = GradientDrawable().apply {
                cornerRadius = 24 * density
                setColor(tint)
            }
        }
        return Toast(context).apply {
            this.view = view
            this.duration = duration
        }
    }

    /** Settings for the toasts made after apply(). */
    class Config private constructor() {
        private var textSize = Toasty.textSize

        fun setTextSize(sizeInSp: Int): Config = also { textSize = sizeInSp }

        /**
         * Only the text size can be set here. Toasty's own Config has further settings, such as
         * icon tinting and typeface.
         */
        fun apply() {
            Toasty.textSize = textSize
        }

        companion object {
            @JvmStatic
            fun getInstance(): Config = Config()
        }
    }
}
