/*
 * Wraps an item view as a RecyclerView holder, caching no child views.
 */
package com.galvidex.springhalo.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FollowVH(itemView: View) :
    RecyclerView.ViewHolder(itemView)
