/*
 * Lists tabs by name and, for enabled tabs, shows a delete icon that fades in. Tapping the icon
 * removes the tab from the shared mutable list, animates the removal and then tells deleteListener
 * which tab went.
 */
package com.galvidex.springhalo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.video.common.utils.FastClickUtil
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.Tab

class ChooseTabAdapter (private val tabs: MutableList<Tab>) : RecyclerView.Adapter<ChooseTabVH>(){
    /**
     * This stays null until assigned, and then removals go unreported.
     */
    var deleteListener:OnItemRemovedListener? = null
    override fun getItemCount(): Int {
        return tabs.size
    }

    override fun onBindViewHolder(holder: ChooseTabVH, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.textView55).text = tabs[position].name
        if(tabs[position].isEnable){
            holder.itemView.findViewById<ImageView>(R.id.imageView23).visibility = View.VISIBLE
            // The 500 ms fade-in restarts on every bind of an enabled tab.
            val alphaAnimation = AlphaAnimation(0f, 1f)
            alphaAnimation.duration = 500
            holder.itemView.findViewById<ImageView>(R.id.imageView23).startAnimation(alphaAnimation)
            holder.itemView.findViewById<ImageView>(R.id.imageView23).setOnClickListener {
                // Rapid repeated taps are ignored, so a single tab is not removed twice.
                if (FastClickUtil.isFastClick()) {
                    return@setOnClickListener
                }
                // The tab is captured before removal so the listener gets the object that was
                // removed. All three adapterPosition reads happen before notifyItemRemoved runs,
                // so they give the same index.
                val obj = tabs[holder.adapterPosition]
                tabs.removeAt(holder.adapterPosition)
                notifyItemRemoved(holder.adapterPosition)
                deleteListener?.onItemRemoved(obj)
            }
        }else{
            // Recycled holders may still show the icon from an enabled tab, so it is hidden here.
            holder.itemView.findViewById<ImageView>(R.id.imageView23).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseTabVH {
        return ChooseTabVH(LayoutInflater.from(parent.context).inflate(R.layout.item_choose_tab,parent,false))
    }

}
