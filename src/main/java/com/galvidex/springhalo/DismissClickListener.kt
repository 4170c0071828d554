/*
 * Singleton click listener whose click does nothing, used as a plain dismiss button.
 */
package com.galvidex.springhalo

import android.view.View

class DismissClickListener private constructor() : View.OnClickListener {

    companion object {
        val instance = DismissClickListener()
    }

    override fun onClick(v: View?) {}
}
