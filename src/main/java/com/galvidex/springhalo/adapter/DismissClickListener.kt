/*
 * Stateless dialog button handler that only dismisses the dialog; EditViewAdapter uses it for
 * cancel.
 */
package com.galvidex.springhalo.adapter

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
