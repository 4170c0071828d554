/*
 * A view holder that only keeps the inflated tab row view.
 */
package com.galvidex.springhalo.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChooseTabVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
