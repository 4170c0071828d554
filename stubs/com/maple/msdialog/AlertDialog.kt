// Stand-in for msdialog (not served): an iOS-style two-button alert, shown as a plain android AlertDialog.
package com.maple.msdialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.widget.Button

class AlertDialog(private val context: Context?) {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var cancelable = true
    private var left: ButtonSpec? = null
    private var right: ButtonSpec? = null

    /** A button's text, colour (0 keeps the theme's), text size in sp (0 keeps the theme's) and bold face. */
    private class ButtonSpec(val text: String, val color: Int, val size: Int, val bold: Boolean, val listener: View.OnClickListener?)

    fun setTitle(title: CharSequence?) = apply { this.title = title }
    fun setMessage(message: CharSequence?) = apply { this.message = message }
    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setLeftButton(text: String, listener: View.OnClickListener?) = setLeftButton(text, 0, 0, false, listener)
    fun setLeftButton(text: String, color: Int, size: Int, bold: Boolean, listener: View.OnClickListener?) =
        apply { left = ButtonSpec(text, color, size, bold, listener) }

    fun setRightButton(text: String, color: Int, size: Int, bold: Boolean, listener: View.OnClickListener?) =
        apply { right = ButtonSpec(text, color, size, bold, listener) }

    fun show() {
        val builder = android.app.AlertDialog.Builder(requireNotNull(context) { "AlertDialog needs a context" })
            .setTitle(title).setMessage(message).setCancelable(cancelable)
        left?.let { builder.setNegativeButton(it.text, null) }
        right?.let { builder.setPositiveButton(it.text, null) }
        val dialog = builder.show()
        // Each button runs its listener with the button view, then the dialog closes.
        for ((which, spec) in listOf(DialogInterface.BUTTON_NEGATIVE to left, DialogInterface.BUTTON_POSITIVE to right)) {
            val button: Button = dialog.getButton(which) ?: continue
            spec ?: continue
            if (spec.color != 0) button.setTextColor(spec.color)
            if (spec.size > 0) button.textSize = spec.size.toFloat()
            button.typeface = if (spec.bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            button.setOnClickListener {
                spec.listener?.onClick(it)
                dialog.dismiss()
            }
        }
    }
}
