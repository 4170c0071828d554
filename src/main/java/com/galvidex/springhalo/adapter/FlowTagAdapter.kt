/*
 * Shows each category as a row holding its name and a flow layout with one inflated tag view per
 * tag. Tapping a tag passes that tag to the registered TagPressedListner and then removes it from
 * both the category's tag list and the layout. Rapid repeat taps are dropped by FastClickUtil.
 * Taps are also ignored when no listener has been set.
 */
package com.galvidex.springhalo.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.aliyun.video.common.utils.FastClickUtil
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.Cate

import kotlinx.android.synthetic.main.item_tag_flow.view.*
import kotlinx.android.synthetic.main.item_tag_unselected.view.*

class FlowTagAdapter(private val categories: List<Cate>, ) : RecyclerView.Adapter<TagFLowVH>() {

    // Stays null until setOnTagPressedListner is called, and tag clicks do nothing while it is
    // null.
    private var tagPressedListener: TagPressedListner? = null

    fun setOnTagPressedListner(listener: TagPressedListner) {
        tagPressedListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagFLowVH {
        return TagFLowVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tag_flow, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: TagFLowVH, position: Int) {
        holder.itemView.textView57.text = categories[position].name
        // Holders are recycled, so the old tag views must be cleared or tags from a previous
        // binding would pile up.
        holder.itemView.flowlayout.removeAllViews()
        for (i in 0 until categories[position].tags.size) {
            val tagView = LayoutInflater.from(holder.itemView.context)
                .inflate(R.layout.item_tag_unselected, holder.itemView.flowlayout, false)
            tagView.textView58.text = categories[position].tags[i].name
            holder.itemView.flowlayout.addView(tagView)

            tagView.setOnClickListener { v ->
                if (FastClickUtil.isFastClick()) {
                    return@setOnClickListener
                }
                // the tag is only taken out of the list when someone listens for it
                val listener = tagPressedListener ?: return@setOnClickListener
                // The tag is found by the view's current child index, which stays aligned with the
                // list because both are shrunk together below. For example, tapping the second of
                // three tags gives index 1, and after removal the former third tag becomes index
                // 1.
                listener.onTagPressed(
                    categories[holder.adapterPosition].tags[holder.itemView.flowlayout.indexOfChild(
                        v
                    )]
                )
                // The index is read again before the view is removed, so it still points at the
                // tapped tag.
                categories[position].tags.removeAt(holder.itemView.flowlayout.indexOfChild(v))
                holder.itemView.flowlayout.removeView(tagView)
            }
        }
    }
}
