package com.galvidex.springhalo.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

/**
 * Base of the dialogs that rise from the bottom of the screen: full width, anchored to the bottom,
 * with no title and no frame of its own. Subclasses give the layout; a subclass may call setStyle
 * in its onCreate to use another theme.
 */
abstract class BottomDialog : DialogFragment() {

    /**
     * The inflated [getLayout], set in onCreateView.
     */
    lateinit var holderView: View

    abstract fun getLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        holderView = inflater.inflate(getLayout(), container, false)
        return holderView
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }
}
