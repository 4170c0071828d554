/*
 * Bare RecyclerView ViewHolder wrapping one item view, adding no fields.
 */
package com.galvidex.springhalo.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RoutineHeaderView(itemView: View) : RecyclerView.ViewHolder(itemView)
