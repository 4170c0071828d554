/*
 * Edits an ordered list of image-and-text items in place: each row shows its item's picture, an
 * editable caption, and buttons to delete the item or move it up or down. Every listener is
 * attached once per holder in onCreateViewHolder and looks up its row through adapterPosition when
 * it fires, then changes items directly. Callers holding the same mutable list therefore see each
 * edit, deletion and reordering. Binding hides the up button on the first row and the down button
 * on the last, so every swap stays within the list. Pictures are downloaded as files by Glide and
 * handed to the zoomable image view.
 */
package com.galvidex.springhalo.adapter

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.davemorrissey.labs.subscaleview.ImageSource
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.ImageTextItem
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter
import java.io.File

/**
 * items is public and mutated in place by the row buttons and caption watcher; the adapter keeps
 * no copy.
 */
class EditViewAdapter constructor(val items: MutableList<ImageTextItem>, private val context: Context) : UltimateViewAdapter<ImageTextVH>() {
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        TODO("not implemented")
    }

    override fun generateHeaderId(position: Int): Long {
        return super.getHeaderId(position)
    }

    override fun newHeaderHolder(view: View?): ImageTextVH {
        TODO("not implemented")
    }

    override fun newFooterHolder(view: View?): ImageTextVH {
        TODO("not implemented")
    }

    override fun getAdapterItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ImageTextVH, position: Int) {
        holder.iv?.apply {
            // Panning is turned off, so the picture stays fixed inside its row.
            this.isPanEnabled = false
            (this.tag as? FutureTarget<*>)?.let { Glide.with(this.context).clear(it) }
            // The pending download is stored in the view's tag, so the next bind of this holder
            // can clear it and the ready callback can tell whether the row still wants this file.
            this.tag = Glide.with(this.context).download(items[position].url).listener(
                object : RequestListener<File> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<File>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        LogUtils.e("图片加载失败")
                        // Returning false leaves the failure to Glide's normal handling; the view
                        // keeps whatever it already showed.
                        return false
                    }

                    override fun onResourceReady(
                        resource: File?,
                        model: Any?,
                        target: Target<File>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true marks the file as handled here; it is set on the view
                        // on the main thread if the row still shows this request.
                        return if (resource != null) {
                            // The callback arrives on a Glide thread, so the image is set inside a
                            // post to the view.
                            holder.iv?.post {
                                if (holder.iv?.tag === target) {
                                    holder.iv?.setImage(ImageSource.uri(Uri.fromFile(resource)))
                                }
                            }
                            true
                        } else false
                    }

                }
            ).submit()
        }

        // With three items, row 0 hides the up button, row 2 hides the down button, and row 1
        // shows both.
        if (position == 0) {
            holder.upBtn?.visibility = View.GONE
        } else {
            holder.upBtn?.visibility = View.VISIBLE
        }

        if (position == itemCount - 1) {
            holder.downBtn?.visibility = View.GONE
        } else {
            holder.downBtn?.visibility = View.VISIBLE
        }

        // setText fires the caption watcher, which writes the same text back into items at the
        // holder's adapter position.
        holder.editText?.setText(items[position].text, TextView.BufferType.EDITABLE)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): ImageTextVH {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.image_text_edit_view, parent, false)
        val holder = ImageTextVH(view)
        //drop position item
        holder.deleteBtn?.setOnClickListener {
            // Deletion asks for confirmation first; cancel only closes the dialog and leaves items
            // unchanged.
            val tempBuilder = AlertDialog.Builder(context)
            tempBuilder.setMessage("删除此图片及图片下相关文字吗？")
                .setNegativeButton("取消", DismissClickListener)
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, `in`: Int) {
                        dialog?.dismiss()
                        // The position is read when the delete is confirmed, not when the button
                        // was tapped, so it reflects any reordering in between.
                        val position = holder.adapterPosition
                        items.removeAt(position)
                        this@EditViewAdapter.notifyItemRemoved(position)
                        this@EditViewAdapter.notifyDataSetChanged()
                    }

                }).show()
        }
        //swap up
        holder.upBtn?.setOnClickListener {
            // Passes this row and the one above it to swapPositions; a full refresh follows so
            // that up/down visibility is recomputed for rows that moved to or from an edge.
            swapPositions(items, holder.adapterPosition, holder.adapterPosition - 1)
            notifyDataSetChanged()
        }
        //swap down
        holder.downBtn?.setOnClickListener {
            // The mirror of the up case: this row and the one below it; the down button is hidden
            // on the last row, so the index below exists.
            swapPositions(items, holder.adapterPosition, holder.adapterPosition + 1)
            notifyDataSetChanged()
        }

        // Every caption edit is copied into the item at the holder's current position, so items
        // always holds the text the user has typed.
        holder.editText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A holder that is not currently placed in the adapter reports a position outside
                // items, and the resulting exception is caught here and only printed.
                try {
                    items[holder.adapterPosition].text = s.toString()
                } catch (e: java.lang.IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        return holder
    }


}
