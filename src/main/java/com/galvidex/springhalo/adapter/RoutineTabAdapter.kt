/*
 * Shows a list of RoutineLabel items as rows inflated from routine_entrance_item, one row per list
 * entry, each held by a RoutinTabViewHolder.
 */
package com.galvidex.springhalo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.RoutineLabel

class RoutineTabAdapter(val data: List<RoutineLabel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val label = data[position]
    }

    /**
     * This runs only when RecyclerView needs a new holder. The click listener set here therefore
     * stays on the item view across every later rebind instead of being set again for each
     * position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {//view 转化为view holder
        val view = LayoutInflater.from(parent.context).inflate(R.layout.routine_entrance_item, parent, false)

        val vh = RoutinTabViewHolder(view)
        // Setting a listener also marks the item view clickable. The one shared NoOpClickListener
        // object receives every row's taps.
        vh.itemView.setOnClickListener(NoOpClickListener)
        return vh
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val label = data[holder.adapterPosition]
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

}
