/*
 * The holder for TopicAdapter rows. It adds no fields, so TopicAdapter looks up textView74 on each
 * bind.
 */
package com.galvidex.springhalo.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TopicVH(view: View) : RecyclerView.ViewHolder(view) {
}
