/*
 * Binds a list of activity events into cards showing cover, title, description and date range,
 * with a button whose state depends on the adapter's mode. Tapping the button or the row opens the
 * same in-app web page, and every bind logs an impression for that event.
 */
package com.galvidex.springhalo.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.customview.WrappedDrawable
import com.galvidex.springhalo.data.ActivityEvent
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The when in onBindViewHolder reads this constructor viewType for the whole list, not
 * RecyclerView's per-item view type.
 */
class ActivityAdapter(private val activities: List<ActivityEvent>, private val viewType: Int = 0) : RecyclerView.Adapter<ActivityVH>() {
    override fun getItemCount(): Int {
        return activities.size
    }

    override fun onBindViewHolder(holder: ActivityVH, position: Int) {
        val placeholder = WrappedDrawable(holder.itemView.context.resources.getDrawable(R.drawable.feed_zhanwei, null))
        // Bounds come from the cover's width and height, falling back to 0 by 0 when cover is
        // null.
        placeholder.setBounds(0, 0, activities[position].cover?.width ?: 0, activities[position].cover?.height ?: 0)
        Glide.with(holder.itemView.context).load(activities[position].cover?.url).apply(RequestOptions().placeholder(placeholder)).transition(GenericTransitionOptions.with(R.anim.alpha)).into(holder.itemView.findViewById<RoundedImageView>(R.id.imageView11))
        holder.itemView.findViewById<TextView>(R.id.textView19).text = activities[position].title
        holder.itemView.findViewById<TextView>(R.id.textView20).text = activities[position].description
        // The start and end times are multiplied by 1000L because Date takes milliseconds, so a
        // startTime of 1 becomes 1000 ms.
        holder.itemView.findViewById<TextView>(R.id.textView21).text = "活动日期: "+
                SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(activities[position].startTime*1000L))+
                "-"+SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(activities[position].endTime*1000L))
        // Mode 0 shows the button with one of two labels chosen by activityEnd, and mode 1 hides
        // it. Any other value leaves the button as it was inflated or last recycled.
        when(viewType){
            0->{
                holder.itemView.findViewById<Button>(R.id.button4).visibility = View.VISIBLE
                if (activities[position].activityEnd)
                    holder.itemView.findViewById<Button>(R.id.button4).text = "活动回顾"
                else holder.itemView.findViewById<Button>(R.id.button4).text = "立即参与"
            }
            1->{
                holder.itemView.findViewById<Button>(R.id.button4).visibility = View.GONE
            }
        }
        // This runs on every bind, so a row scrolled away and back is recorded again.
        FireLog.recordEvent(activities[position].id,ItemType.ACTIVITY.value,activities[position].channel,activities[position].tracker, action = LogAction.IMP)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityVH {
        val holder = ActivityVH(LayoutInflater.from(parent.context).inflate(R.layout.item_activity,parent,false))
        // The button forwards its click to the row, so both run the row listener below.
        holder.itemView.findViewById<Button>(R.id.button4).setOnClickListener(PerformClickListener(holder))
        holder.itemView.setOnClickListener {
            // The adapterPosition read at click time gives the row's current index. For example,
            // id 7 appends "?activityId=7&page=1&share=0" to the link.
            val activity = activities[holder.adapterPosition]
            WebViewActivity.showActivity(holder.itemView.context,activity.link+"?activityId=${activity.id}&page=1&share=0",activity.title,
                false, false, false, null, null, null, false)
        }
        return holder
    }
}
