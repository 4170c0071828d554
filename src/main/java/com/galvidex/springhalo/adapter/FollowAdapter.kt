/*
 * Shows a list of recommended users, each row with a name, signature, avatar, verify icon, follow
 * button and three document covers with like counts. onBindViewHolder fills a row from mData at
 * its position, while the cover, like and follow click listeners are attached once per holder in
 * onCreateViewHolder and look up their row through adapterPosition when tapped. Like and follow
 * taps change the model and the view straight away, then pass the state from before the tap to a
 * new LikeAndFavorPresenter, with this adapter as its view. The name and avatar listeners are
 * instead rebuilt on every bind and keep the RecUser they were given.
 */
package com.galvidex.springhalo.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aliyun.video.common.utils.FastClickUtil
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.data.FeedCover
import com.galvidex.springhalo.data.RecUser
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.presenter.LikeAndFavorPresenter
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.LikeAndFavorView

import kotlinx.android.synthetic.main.item_follow.view.*

class FollowAdapter(
    var mData: MutableList<RecUser> = mutableListOf()
): RecyclerView.Adapter<FollowVH>(), LikeAndFavorView {

    // mData is a public var, so any code that replaces or edits it must tell the adapter through a
    // notify call before RecyclerView redraws.
    override fun getItemCount(): Int {
        return mData.size
    }

    // Each RecUser must hold at least three documents, since indexes 0, 1 and 2 are read directly
    // and a shorter list throws IndexOutOfBoundsException.
    override fun onBindViewHolder(holder: FollowVH, position: Int) {
        val recUser = mData[position]
        holder.itemView.apply {
            follow_item_user_name_tv.text = recUser.user.nickName
            follow_item_user_signature_tv.text = recUser.user.signature
            // Collapse the signature line when the user has none
            if(recUser.user.signature.isEmpty()){
                follow_item_user_signature_tv.height = 0
            } else {
                // setHeight fixes both the minimum and the maximum height, so this branch resets
                // both limits, letting a recycled row that was collapsed to 0 grow back to one
                // line.
                follow_item_user_signature_tv.minHeight = 0
                follow_item_user_signature_tv.maxLines = 1
            }
            // Glide ties this request to the row's view, and loading into user_avatar replaces any
            // earlier request still running for that view in a reused row.
            Glide.with(holder.itemView)
                .load(recUser.user.avatar)
                .into(user_avatar)

            // These listeners are made on each bind and keep this recUser, so they always open the
            // user shown now, unlike the holder-level listeners that look up adapterPosition.
            follow_item_user_name_tv.setOnClickListener(UserNameClickListener(holder, recUser))
            user_avatar.setOnClickListener(AvatarClickListener(holder, recUser))
            // The verify icon in vip_iv is chosen by UserManager from the user's type.
            UserManager.setUserVerifyIcon(recUser.user.type, vip_iv)

            // Cover slots first, second and third map to documents 0, 1 and 2, the same indexes
            // the click listeners in onCreateViewHolder use.
            val cover1 = recUser.documents[0]
            val cover2 = recUser.documents[1]
            val cover3 = recUser.documents[2]
            // The placeholder shows until the cover arrives, and cover?.url passes null to Glide
            // when a document has no cover.
            Glide.with(holder.itemView.context)
                .load(cover1.cover?.url)
                .apply(RequestOptions().placeholder(R.drawable.feed_zhanwei))
                .transition(GenericTransitionOptions.with(R.anim.alpha))
                .into(first.cell_img)
            Glide.with(holder.itemView.context)
                .load(cover2.cover?.url)
                .apply(RequestOptions().placeholder(R.drawable.feed_zhanwei))
                .transition(GenericTransitionOptions.with(R.anim.alpha))
                .into(second.cell_img)
            Glide.with(holder.itemView.context)
                .load(cover3.cover?.url)
                .apply(RequestOptions().placeholder(R.drawable.feed_zhanwei))
                .transition(GenericTransitionOptions.with(R.anim.alpha))
                .into(third.cell_img)
            // isSelected mirrors enjoyed, and the like listeners read it to choose between liking
            // and unliking on the next tap.
            first.follow_item_number_tv.text = cover1.enjoyedNum.toString()
            first.follow_item_number_tv.isSelected = cover1.enjoyed
            second.follow_item_number_tv.text = cover2.enjoyedNum.toString()
            second.follow_item_number_tv.isSelected = cover2.enjoyed
            third.follow_item_number_tv.text = cover3.enjoyedNum.toString()
            third.follow_item_number_tv.isSelected = cover3.enjoyed
            // Selected means following, so a reused row shows this user's state.
            follow_item_follow_btn.isSelected = recUser.user.isFollowing
        }

    }

    // Listeners set here live as long as the holder and serve every user it is later bound to, so
    // each one reads mData at adapterPosition when tapped, not when created.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowVH {
        return FollowVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_follow, parent, false)
        ).apply {
            itemView.first.cell_img.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // adapterPosition gives the row this holder shows at click time, so a tap
                    // after scrolling opens the document of the user now on screen.
                    val cover = mData[adapterPosition].documents[0]
                    // Type 1 opens the video player with the document id as the "id" extra, type 2
                    // opens the rich text page tagged with the FOLLOW log channel, and any other
                    // type does nothing.
                    when(cover.type){
                        // video
                        1 -> {
                            itemView.context.apply {
                                val intent = Intent(this, VideoPlayerActivity::class.java)
                                intent.putExtra("id", cover.id)
                                startActivity(intent)
                            }
                        }
                        // article
                        2 -> {
                            itemView.context.apply {
                                RichTextActivity.openActivity(this, cover.id, LogChannel.FOLLOW.value)
                            }
                        }
                    }

                }
            })
            itemView.second.cell_img.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Same routing as the first cover, but for document 1.
                    val cover = mData[adapterPosition].documents[1]
                    when(cover.type){
                        // video
                        1 -> {
                            itemView.context.apply {
                                val intent = Intent(this, VideoPlayerActivity::class.java)
                                intent.putExtra("id", cover.id)
                                startActivity(intent)
                            }
                        }
                        // article
                        2 -> {
                            itemView.context.apply {
                                RichTextActivity.openActivity(this, cover.id, LogChannel.FOLLOW.value)
                            }
                        }
                    }

                }
            })
            itemView.third.cell_img.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Same routing as the first cover, but for document 2.
                    val cover = mData[adapterPosition].documents[2]
                    when(cover.type){
                        // video
                        1 -> {
                            itemView.context.apply {
                                val intent = Intent(this, VideoPlayerActivity::class.java)
                                intent.putExtra("id", cover.id)
                                startActivity(intent)
                            }
                        }
                        // article
                        2 -> {
                            itemView.context.apply {
                                RichTextActivity.openActivity(this, cover.id, LogChannel.FOLLOW.value)
                            }
                        }
                    }

                }
            })
            // A guest is sent to login before anything changes, so count, text and selection stay
            // as they were.
            itemView.first.follow_item_number_tv.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if(Utils.isGuestUser()) {
                        Utils.gotoLogin(itemView.context)
                        return
                    }
                    val textView = v as TextView
                    val cover = mData[adapterPosition].documents[0]
                    // Example: a liked cover with 10 likes drops to 9 and enjoyed becomes false,
                    // while an unliked one with 10 goes to 11 and enjoyed becomes true.
                    if(textView.isSelected){
                        cover.enjoyedNum--
                        textView.text = Utils.numberFormatterConverter(cover.enjoyedNum)
                        cover.enjoyed = false
                    } else{
                        cover.enjoyedNum++
                        textView.text = Utils.numberFormatterConverter(cover.enjoyedNum)
                        cover.enjoyed = true
                    }
                    val likeAndFavorPresenter = LikeAndFavorPresenter(this@FollowAdapter)
                    // setLike gets isSelected from before the flip, so true means the cover was
                    // liked and this tap unlikes it; the flip comes after so that the presenter
                    // sees the old state.
                    likeAndFavorPresenter.setLike(textView.isSelected, cover.id)
                    textView.isSelected = !textView.isSelected
                }
            })
            itemView.second.follow_item_number_tv.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if(Utils.isGuestUser()) {
                        Utils.gotoLogin(itemView.context)
                        return
                    }
                    val textView = v as TextView
                    // Same toggle as the first cover, applied to document 1.
                    val cover = mData[adapterPosition].documents[1]
                    if(textView.isSelected){
                        cover.enjoyedNum--
                        textView.text = Utils.numberFormatterConverter(cover.enjoyedNum)
                        cover.enjoyed = false
                    } else{
                        cover.enjoyedNum++
                        textView.text = Utils.numberFormatterConverter(cover.enjoyedNum)
                        cover.enjoyed = true
                    }
                    val likeAndFavorPresenter = LikeAndFavorPresenter(this@FollowAdapter)
                    likeAndFavorPresenter.setLike(textView.isSelected, cover.id)
                    textView.isSelected = !textView.isSelected
                }
            })
            itemView.third.follow_item_number_tv.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if(Utils.isGuestUser()) {
                        Utils.gotoLogin(itemView.context)
                        return
                    }
                    val textView = v as TextView
                    // Same toggle as the first cover, applied to document 2.
                    val cover = mData[adapterPosition].documents[2]
                    if(textView.isSelected){
                        cover.enjoyedNum--
                        textView.text = Utils.numberFormatterConverter(cover.enjoyedNum)
                        cover.enjoyed = false
                    } else{
                        cover.enjoyedNum++
                        textView.text = Utils.numberFormatterConverter(cover.enjoyedNum)
                        cover.enjoyed = true
                    }
                    val likeAndFavorPresenter = LikeAndFavorPresenter(this@FollowAdapter)
                    likeAndFavorPresenter.setLike(textView.isSelected, cover.id)
                    textView.isSelected = !textView.isSelected
                }
            })
            itemView.follow_item_follow_btn.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    // Repeated taps within FastClickUtil's window are dropped before the guest
                    // check, so rapid taps cannot send several follow calls; the like counters
                    // have no such guard.
                    if (FastClickUtil.isFastClick()) return
                    if(Utils.isGuestUser()) {
                        Utils.gotoLogin(itemView.context)
                        return
                    }
                    val recUser = mData[adapterPosition]
                    val likeAndFavorPresenter = LikeAndFavorPresenter(this@FollowAdapter)
                    // As with likes, setFollow gets the state before the tap, so true means the
                    // user was followed and this tap unfollows.
                    likeAndFavorPresenter.setFollow(v.isSelected, recUser.user.id)
                    v.isSelected = !v.isSelected
                    // Writing the new state back to the model keeps it through recycling, because
                    // onBindViewHolder sets the button's selection from isFollowing.
                    recUser.user.isFollowing = v.isSelected
                }

            })
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun unLikeSuccess() {
    }

    override fun likeSuccess() {
    }

    override fun likeFail() {
    }

    override fun favorSuccess() {
    }

    override fun unFavorSuccess() {
    }

    override fun favorFail() {
    }

    override fun showError(e: Throwable) {
    }

    // Opens the profile of the RecUser captured at bind, passing its user id as the "user_id"
    // extra.
    class UserNameClickListener(
        private val holder: FollowVH,
        private val user: RecUser
    ): View.OnClickListener{
        override fun onClick(v: View?) {
            val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
            intent.putExtra("user_id", user.user.id)
            holder.itemView.context.startActivity(intent)
        }

    }
    // Same as UserNameClickListener, for taps on the avatar.
    class AvatarClickListener(
        private val holder: FollowVH,
        private val user: RecUser
    ): View.OnClickListener{
        override fun onClick(v: View?) {
            val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
            intent.putExtra("user_id", user.user.id)
            holder.itemView.context.startActivity(intent)
        }

    }
}
