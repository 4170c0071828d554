/*
 * Bare row holder; FeedViewAdapter finds the text and image views itself.
 */
package com.galvidex.springhalo.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FeedTextImgVH(view: View) : RecyclerView.ViewHolder(view)
