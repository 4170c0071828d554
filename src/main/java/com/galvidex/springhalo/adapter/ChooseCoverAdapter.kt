/*
 * Shows image items in a grid of covers and marks the one flagged selectedAsCover. Row clicks go
 * to a listener that can be swapped at any time.
 */
package com.galvidex.springhalo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.ImageTextItem
import com.makeramen.roundedimageview.RoundedImageView

class ChooseCoverAdapter(private val items: List<ImageTextItem>, private val defaultListener: CustomItemClickListener) : RecyclerView.Adapter<ChooseCoverAdapter.ImageItemHolder>() {
    /**
     * This starts as the constructor listener. Because the click lambda reads the field when a
     * click happens, later reassignment takes effect for rows already created.
     */
    var listener:CustomItemClickListener = defaultListener
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ImageItemHolder, position: Int) {
        Glide.with(holder.itemView.context).load(items[position].url).into(holder.ivCover)
        // Both branches set visibility because recycled holders keep the state of their previous
        // item.
        if(items[position].selectedAsCover) holder.ivSelected.visibility = View.VISIBLE
        else holder.ivSelected.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageItemHolder {

        val holder = ImageItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_choose_cover,parent,false))
        holder.itemView.setOnClickListener {
            // The holder's current adapterPosition is passed, not the position at creation time.
            listener.onItemClick(it,holder.adapterPosition)
        }
        return holder
    }

    /**
     * Both image views are looked up once per holder, not on each bind.
     */
    class ImageItemHolder(val it: View) : RecyclerView.ViewHolder(it){
        var ivCover: RoundedImageView = it.findViewById(R.id.imageView2)
        var ivSelected: RoundedImageView = it.findViewById<View>(R.id.imageView3) as RoundedImageView
    }

}
