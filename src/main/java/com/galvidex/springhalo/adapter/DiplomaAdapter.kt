/*
 * Shows a routine's diplomas as a list of cover images, each loaded from the item's thumbnail,
 * with a text overlay shown only when the item's status is not 1. Tapping a row opens the image
 * share dialog with the pass or fail picture and records a click event tagged with routineId and
 * tracker. The click listener is attached once per holder, when the holder is created, and reads
 * the row's position only when tapped.
 */
package com.galvidex.springhalo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.Diploma
import com.galvidex.springhalo.dialog.ImageShareDialog
import com.galvidex.springhalo.queue.ControlId
import com.galvidex.springhalo.queue.ControlType
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.GlideUtil

/**
 * routineId and tracker are not used for display; they are only passed on to the share dialog and
 * the click event.
 */
class DiplomaAdapter(private val diplomas: List<Diploma>, private val routineId: String, private val tracker: String) :
    RecyclerView.Adapter<DiplomaView>() {
    override fun getItemCount(): Int {
        return diplomas.size
    }

    override fun onBindViewHolder(holder: DiplomaView, position: Int) {
        // Only status 1 counts as passed; any other value, including an unexpected one, takes the
        // not-passed path.
        val passed = diplomas[position].status == 1
        holder.itemView.apply {
            // Each visibility is set explicitly on every bind, so a recycled row never keeps the
            // overlay state of the item it showed before.
            findViewById<ImageView>(R.id.cover_image_iv).visibility = View.VISIBLE
            if (passed) {
                findViewById<TextView>(R.id.cover_text_tv).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.cover_text_tv).visibility = View.VISIBLE
            }
            // A missing thumbnail URL becomes an empty string, so GlideUtil is always called and
            // always receives a non-null URL.
            GlideUtil.loadImage(
                context,
                diplomas[position].thumbnail?.url ?:"",
                RequestOptions(),
                findViewById(R.id.cover_image_iv)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiplomaView {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.routine_diploma_item, parent, false)
        val returnHolder = DiplomaView(view)
        returnHolder.itemView.setOnClickListener {
            // The position is read at tap time because the holder may have been rebound to another
            // item since it was created.
            val position = returnHolder.adapterPosition
            val passed = diplomas[position].status == 1
            // Passed items share their pic and failed ones their failPic; for example, status 2
            // with a null failPic sends an empty URL to the dialog.
            val picUrl = if (passed) {
                diplomas[position].pic?.url
            } else {
                diplomas[position].failPic?.url
            }
            ImageShareDialog.showActivity(returnHolder.itemView.context, picUrl ?: "", tracker, routineId, true, passed)

            // The click is logged after the dialog has been started, with the same routineId and
            // tracker.
            FireLog.recordEvent(itemId = routineId, itemType = ItemType.ROUTINE.value, channel = LogChannel.ROUTINE_MY_RESULT.value, tracker = tracker, controlId = ControlId.AWARD_CONTROL.value, controlType = ControlType.IMAGE.value, action = LogAction.CLK_CONTROL)
        }
        return returnHolder
    }
}
