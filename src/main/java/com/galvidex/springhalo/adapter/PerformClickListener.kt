/*
 * Forwards a click on any view to the holder's row view, firing the row's click listener.
 */
package com.galvidex.springhalo.adapter

import android.view.View

class PerformClickListener(private val holder: ActivityVH) : View.OnClickListener{
    override fun onClick(v: View?) {
        holder.itemView.performClick()
    }
}
