/*
 * Binds a list of FeedCover items into item_follow_person_img rows. Each cover image is loaded
 * with Glide into the cell_img view, with a placeholder and a fade-in animation. ThreeVH holders
 * carry no fields, so each bind looks up its views through findViewById. The adapter also
 * implements LikeAndFavorView.
 */
package com.galvidex.springhalo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.FeedCover
import com.galvidex.springhalo.view.LikeAndFavorView
import com.makeramen.roundedimageview.RoundedImageView

class ThreeImageAdapter(private val list: List<FeedCover>) : RecyclerView.Adapter<ThreeVH>(), LikeAndFavorView {

    override fun getItemCount() = list.size


    /**
     * Glide.with(itemView) ties the load to the lifecycle of that view's host. Calling into() on a
     * recycled ImageView replaces its earlier request, so a reused row does not keep the previous
     * item's image. A null cover or url gives Glide a null model, and the placeholder then stays.
     */
    override fun onBindViewHolder(holder: ThreeVH, position: Int) {
        val fc = list.get(position)
        Glide.with(holder.itemView)
                .load(fc.cover?.url)
                .apply(
                        RequestOptions()
                                .placeholder(R.drawable.feed_zhanwei)
                )
                .transition(GenericTransitionOptions.with(R.anim.alpha)) // 设置动画 淡入淡出效果
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.cell_img))

        // These listeners are set on every bind and replace any earlier one. Both are shared
        // singleton objects, so no per-row state is captured.
        holder.itemView.findViewById<TextView>(R.id.follow_item_number_tv).setOnClickListener(NoOpClickListenerOne)
        holder.itemView.findViewById<RoundedImageView>(R.id.cell_img).setOnClickListener(NoOpClickListenerTwo)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreeVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_follow_person_img, parent, false)

        return ThreeVH(view)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {

    }

    override fun showError(e: Throwable) {

    }

    override fun likeSuccess() {

    }

    override fun unLikeSuccess() {

    }

    override fun favorSuccess() {

    }

    override fun unFavorSuccess() {

    }

    override fun likeFail() {
    }

    override fun favorFail() {
    }

    private object NoOpClickListenerOne : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
    private object NoOpClickListenerTwo : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

}
