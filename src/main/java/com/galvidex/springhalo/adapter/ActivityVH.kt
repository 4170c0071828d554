/*
 * A view holder that keeps only the inflated activity card view.
 */
package com.galvidex.springhalo.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ActivityVH(itemView: View) : RecyclerView.ViewHolder(itemView)
