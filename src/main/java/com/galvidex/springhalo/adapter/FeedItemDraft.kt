/*
 * Wraps a row view for RecyclerView, adding nothing of its own.
 */
package com.galvidex.springhalo.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FeedItemDraft(itemView: View) : RecyclerView.ViewHolder(itemView)
