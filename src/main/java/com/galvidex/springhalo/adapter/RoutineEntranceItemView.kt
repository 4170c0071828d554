/*
 * Holder type that RoutineEntranceAdapter creates for every card and casts to when binding.
 */
package com.galvidex.springhalo.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RoutineEntranceItemView(itemView: View) : RecyclerView.ViewHolder(itemView)
