/*
 * Shows rich text content as a list in which every row has its text and at most one picture. The
 * picture is shown only when the item's pic is non-empty and a valid URL; otherwise the image view
 * is hidden. Valid pictures are downloaded as files by Glide and handed to a subsampling image
 * view. The pending request is kept in the view's tag, so a reused row can cancel it and later
 * callbacks can tell whether the row still wants the file.
 */
package com.galvidex.springhalo.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.RichTextContent
import java.io.File

class FeedViewAdapter(private val items: List<RichTextContent>) : RecyclerView.Adapter<FeedTextImgVH>() {
    private val limit = 4096
    private val gap = 8
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The text is set on every bind, whatever the picture state is.
     */
    override fun onBindViewHolder(feed: FeedTextImgVH, position: Int) {
        feed.itemView.findViewById<TextView>(R.id.feed_text).text = items[position].txt
        // Empty picks the first branch; a non-empty string that is not a URL, such as "abc", falls
        // through to the last branch. Both hide the image.
        if (StringUtils.isEmpty(items[position].pic)) {
            feed.itemView.findViewById<SubsamplingScaleImageView>(R.id.feed_image).visibility = View.GONE
        } else if (URLUtil.isValidUrl(items[position].pic)){
            feed.itemView.findViewById<SubsamplingScaleImageView>(R.id.feed_image).visibility = View.VISIBLE
            feed.itemView.findViewById<SubsamplingScaleImageView>(R.id.feed_image).apply {
                // Panning is off, so the picture stays fixed in its row instead of taking drag
                // gestures.
                this.isPanEnabled = false
                (this.tag as? FutureTarget<*>)?.let { Glide.with(feed.itemView.context).clear(it) }
                // A reused row drops the earlier item's picture until its own has loaded.
                this.recycle()
                // The download future is stored in the view's tag, replacing the one just cleared,
                // so it serves both for cancelling and for the check made once the file arrives.
                this.tag = Glide.with(feed.itemView.context).download(items[position].pic).listener(
                    object : RequestListener<File> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<File>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            LogUtils.e("图片加载失败")
                            // Returning false leaves the failure to Glide's default handling; the
                            // row stays cleared, with no picture.
                            return false
                        }

                        override fun onResourceReady(
                            resource: File?,
                            model: Any?,
                            target: Target<File>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning true marks the file as handled here once it has been handed
                            // to the view, on the view's thread: submit() calls back on Glide's own.
                            // A row reused for another image since then is left alone.
                            return if (resource != null) {
                                feed.itemView.post { feed.itemView.findViewById<SubsamplingScaleImageView>(R.id.feed_image).takeIf { it.tag === target }?.setImage(ImageSource.uri(Uri.fromFile(resource))) }
                                true
                            } else false
                        }

                    }
                ).submit()
            }
        } else {
            // Reached when pic is non-empty but URLUtil rejects it as a URL.
            feed.itemView.findViewById<SubsamplingScaleImageView>(R.id.feed_image).visibility = View.GONE
        }
    }

    /**
     * The holder carries no fields; each bind looks up the text and image views by id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedTextImgVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.feed_image_item, parent, false)

        return FeedTextImgVH(view)
    }
}
