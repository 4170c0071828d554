/*
 * Base for dialog fragments that supply only a layout id. When shown as a dialog, it removes the
 * title bar, makes the window background transparent, inflates the layout and keeps the root view
 * in holderView for subclasses to look up their views.
 */
package com.galvidex.springhalo.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {

    abstract val layout: Int

    lateinit var holderView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val dialog: Dialog? = dialog
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            holderView = inflater.inflate(layout, container, false)
            return holderView
        }
        // Without a dialog, holderView is never assigned, and any subclass that reads it throws
        // UninitializedPropertyAccessException.
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
