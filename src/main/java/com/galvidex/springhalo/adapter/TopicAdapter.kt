/*
 * Lists plain strings as item_topic rows, writing each string into textView74. Tapping a row opens
 * TopicDetailActivity.
 */
package com.galvidex.springhalo.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galvidex.springhalo.R
import com.galvidex.springhalo.TopicDetailActivity

class TopicAdapter(private val mData: List<String>) : RecyclerView.Adapter<TopicVH>() {

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: TopicVH, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.textView74).setText(mData[position])

        // A new listener is created on each bind and replaces the previous one. The Intent carries
        // no extras, so every row opens the same detail screen whatever its position.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                holder.itemView.context.startActivity(Intent(holder.itemView.context, TopicDetailActivity::class.java))
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicVH {
        val vh = LayoutInflater.from(parent.context).inflate(R.layout.item_topic, parent, false)

        return TopicVH(vh)
    }

}
