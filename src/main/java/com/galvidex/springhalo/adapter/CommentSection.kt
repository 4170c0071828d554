/*
 * Binds one top-level comment and its loaded replies into a sectioned RecyclerView: the header
 * shows mComment, each item shows one entry of mData, and the footer lets the user expand or
 * collapse the replies. mData is shared mutable state. The footer's network callbacks append pages
 * to it, collapsing trims it to its first entry, and deleting a reply removes that entry; each
 * change is followed by a full notifyDataSetChanged so positions and footer state are read again.
 * mComment.commentNum is the reply count the footer compares with mData.size to choose between its
 * expand and collapse states. Like taps change the model and the view at once, then hand the
 * request to a LikeAndFavorPresenter whose view callbacks here are empty.
 */
package com.galvidex.springhalo.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.svideo.base.UIConfigManager
import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.galvidex.springhalo.R
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.data.Comment
import com.galvidex.springhalo.data.FirstLevelComment
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.fragment.BottomEditTextFragment
import com.galvidex.springhalo.fragment.Callback
import com.galvidex.springhalo.fragment.DeleteCommentFragment
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.presenter.LikeAndFavorPresenter
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.LikeAndFavorView
import de.hdodenhof.circleimageview.CircleImageView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * The header, item and footer views all come from custom layouts. fragmentManager hosts the reply
 * and delete dialogs. enableEditFunction gates replying and deleting, and enableFolderAndExpand
 * hides the reply expand/collapse control.
 */
class CommentSection(
    private val fragmentManager: FragmentManager,
    val mComment: Comment,
    val mData: MutableList<Comment>,
    private val mAdapter: SectionedRecyclerViewAdapter,
    private val enableEditFunction: Boolean = true,
    private val enableFolderAndExpand: Boolean = true,
) : Section(
    SectionParameters.builder().itemViewWillBeProvided().headerViewWillBeProvided().footerViewWillBeProvided()
        .build()
), LikeAndFavorView {

    /**
     * When isHost is 1, the host drawable is set on the name TextView. Otherwise all compound
     * drawables are cleared, because a recycled view may still carry the icon from an earlier
     * bind.
     */
    private fun setHostIcon(comment: Comment, view: TextView) {
        if (comment.isHost == 1) {
            UIConfigManager.setImageResourceConfig(
                view,
                2,
                0,
                R.drawable.icon_host_small
            )
        } else {
            view.setCompoundDrawables(null, null, null, null)
        }
    }

    private fun setCommentContent(comment: Comment, view: TextView) {
        val timeStr: String = Utils.displayTimeConverter(comment.createTime)
        if (comment.target == null) {
            SpanUtils.with(view)
                .append(comment.text)
                .setForegroundColor(ColorUtils.getColor(R.color.text_2))
                .setFontSize(13, true)
                .append("  $timeStr")
                .setForegroundColor(ColorUtils.getColor(R.color.text_6))
                .setFontSize(10, true)
                .create()
        } else {
            SpanUtils.with(view)
                .append("回复")
                .setForegroundColor(ColorUtils.getColor(R.color.text_2))
                .setFontSize(13, true)
                .append("@" + comment.target?.nickName + " :")
                .setForegroundColor(ColorUtils.getColor(R.color.accent_3))
                .setFontSize(13, true)
                .append(comment.text)
                .setForegroundColor(ColorUtils.getColor(R.color.text_2))
                .setFontSize(13, true)
                .append("  $timeStr")
                .setForegroundColor(ColorUtils.getColor(R.color.text_6))
                .setFontSize(10, true)
                .create()
        }
    }

    /**
     * The item count is the number of loaded replies, not commentNum, so the list grows only as
     * pages are fetched.
     */
    override fun getContentItemsTotal(): Int {
        return mData.size
    }

    override fun getFooterView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_comment_footer, parent, false)
    }

    /**
     * A null view throws at once, because the holder needs an itemView. The click handler attached
     * here stays in effect only until onBindFooterViewHolder reaches its expand or collapse
     * branch, which sets its own listener on the same TextView.
     */
    override fun getFooterViewHolder(view: View?): RecyclerView.ViewHolder {
        if (view == null) {
            throw NullPointerException()
        }
        return CommentFootVH(view).apply {
            itemView.findViewById<TextView>(R.id.more_sub_comment_tv).run {
                this.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // 手动加载更多
                        if (mData.size < mComment.commentNum) {
                            NetworkManager.request.getSubComment(mComment.id, 5, mData.last().ts)
                                .compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.getInstance().applySchedulers())
                                .subscribe(object : Observer<FirstLevelComment> {
                                    // v is the tapped more_sub_comment_tv, so findViewById on it
                                    // returns the view itself. The view shows a loading label and
                                    // drawable while the request runs.
                                    override fun onSubscribe(d: Disposable) {
                                        v!!.findViewById<TextView>(R.id.more_sub_comment_tv)
                                            .setText("加载中")
                                        v.findViewById<TextView>(R.id.more_sub_comment_tv)
                                            .compoundDrawablePadding = 4
                                        UIConfigManager.setImageResourceConfig(
                                            v.findViewById(R.id.more_sub_comment_tv),
                                            0,
                                            0,
                                            R.drawable.loading
                                        )
                                    }

                                    // An empty page sets commentNum to the loaded count, so the
                                    // footer switches to collapse. For example, commentNum 12 with
                                    // 5 loaded and an empty page gives commentNum 5.
                                    override fun onNext(t: FirstLevelComment) {
                                        if (t.comments.size == 0) {
                                            // 没有更多楼中楼
                                            mComment.commentNum = mData.size
                                        }
                                        mData.addAll(t.comments)
                                        mAdapter.notifyDataSetChanged()
                                    }

                                    override fun onError(e: Throwable) {
                                    }

                                    override fun onComplete() {
                                    }
                                })
                        } else {
                            // 收起加载更多-移除多余的子评论
                            while (mData.size > 1) {
                                mData.removeAt(mData.size - 1)
                            }
                            mAdapter.notifyDataSetChanged()
                            v!!.visibility = View.INVISIBLE
                        }
                    }
                })
            }
        }
    }

    /**
     * The header uses the comment_item layout, and each reply row uses sub_comment_item.
     */
    override fun getHeaderView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return CommentHeaderVH(view)
    }

    override fun getItemView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.sub_comment_item, parent, false)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return SubCommentVH(view)
    }

    /**
     * Footer state is recomputed on every bind. Each load, collapse or delete calls
     * notifyDataSetChanged, which rebinds the footer, so this method is where the control's label,
     * colour and listener are reset.
     */
    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
        val vh = holder as CommentFootVH
        if (!enableFolderAndExpand) {
            holder.itemView.findViewById<TextView>(R.id.more_sub_comment_tv).visibility = View.GONE
            return
        }

        // more_parent_comment_tv is shown only when isLastComment equals 2, and is hidden for
        // every other value.
        if (mComment.isLastComment == 2) {
            holder.itemView.findViewById<TextView>(R.id.more_parent_comment_tv).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.more_parent_comment_tv).visibility = View.GONE
        }

        // With a commentNum of zero or one, there is nothing to expand or collapse, so the control
        // is hidden and no listener is set here.
        if (mComment.commentNum == 1 || mComment.commentNum == 0) {
            holder.itemView.findViewById<TextView>(R.id.more_sub_comment_tv).visibility = View.GONE
        } else {
            // The label counts replies not yet loaded. For example, commentNum 12 with 3 loaded
            // shows 9.
            if (mData.size < mComment.commentNum) {
                holder.itemView.findViewById<TextView>(R.id.more_sub_comment_tv).run {
                    this.visibility = View.VISIBLE
                    this.setTextColor(ColorUtils.getColor(R.color.accent_4))
                    this.text = "展开${mComment.commentNum - mData.size}条回复"
                    // Clears any loading drawable left on the recycled view by an earlier request.
                    UIConfigManager.setImageResourceConfig(this, 0, 0, 0)
                    this.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Pages are requested 5 at a time, starting after the ts of the last
                            // loaded reply. When no reply is loaded, the parent comment's ts is
                            // used instead.
                            NetworkManager.request.getSubComment(
                                mComment.id,
                                5,
                                (mData.lastOrNull() ?: mComment).ts
                            )
                                .compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.getInstance().applySchedulers())
                                .subscribe(object : Observer<FirstLevelComment> {
                                    // Removing the click listener while loading stops a second tap
                                    // from requesting the same page twice. The listener returns
                                    // when notifyDataSetChanged in onNext or onError rebinds the
                                    // footer.
                                    override fun onSubscribe(d: Disposable) {
                                        this@run.text = StringUtils.getString(R.string.loading)
                                        this@run.setTextColor(ColorUtils.getColor(R.color.text_6))
                                        this@run.compoundDrawablePadding = 4
                                        this@run.setOnClickListener(null)
                                        UIConfigManager.setImageResourceConfig(
                                            this@run,
                                            0,
                                            0,
                                            R.drawable.loading
                                        )
                                    }

                                    // After the append and refresh, the footer is rebound. If
                                    // mData.size now reaches commentNum, it shows the collapse
                                    // label; otherwise it shows the new remaining count. An empty
                                    // page forces collapse by lowering commentNum to mData.size.
                                    override fun onNext(t: FirstLevelComment) {
                                        if (t.comments.size == 0) {
                                            // 没有更多楼中楼
                                            mComment.commentNum = mData.size
                                        }
                                        mData.addAll(t.comments)
                                        mAdapter.notifyDataSetChanged()
                                    }

                                    // On failure, mData is left unchanged. The refresh rebinds the
                                    // footer, which restores the expand label, colour and click
                                    // listener so the user can tap again.
                                    override fun onError(e: Throwable) {
                                        mAdapter.notifyDataSetChanged()
                                    }

                                    override fun onComplete() {
                                    }
                                })
                        }
                    })
                }
            } else if (mData.size >= mComment.commentNum) {
                holder.itemView.findViewById<TextView>(R.id.more_sub_comment_tv).run {
                    this.visibility = View.VISIBLE
                    this.setTextColor(ColorUtils.getColor(R.color.accent_4))
                    this.text = "收起"
                    UIConfigManager.setImageResourceConfig(this, 0, 0, 0)
                    // The listener keeps this TextView so it can hide it after trimming mData.
                    this.setOnClickListener(CollapseSubCommentsListener(this, this@CommentSection))
                }
            }
        }
    }

    /**
     * Fills the header from mComment and attaches its listeners. Every bind replaces the
     * listeners, so they always act on this section's mComment.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val vh = holder as CommentHeaderVH
        UserManager.setUserVerifyIcon(
            mComment.source.type,
            holder.itemView.findViewById<CircleImageView>(R.id.vip)
        )
        holder.itemView.findViewById<TextView>(R.id.comment_name).text =
            mComment.source.nickName
        setHostIcon(mComment, holder.itemView.findViewById(R.id.comment_name))
        setCommentContent(mComment, holder.itemView.findViewById(R.id.comment_text))
        holder.itemView.findViewById<TextView>(R.id.like_tv).text =
            Utils.numberFormatterConverter(mComment.enjoyedNum)
        Glide.with(holder.itemView)
            .load(mComment.source.avatar)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.user_avatar_cv))
        // like_tv's selected state mirrors mComment.enjoyed. The like click handler reads this
        // flag to decide which way to toggle.
        holder.itemView.findViewById<TextView>(R.id.like_tv).isSelected = mComment.enjoyed

        // Tapping the header opens the reply dialog for the top-level comment. The empty string
        // fills the slot that carries the tapped reply's id when replying to a reply.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!enableEditFunction) {
                    return
                }
                // The tap is ignored while editing is disabled and on rapid repeat taps. Guests
                // are sent to login instead of getting the dialog.
                if (FastClickUtil.isFastClick()) {
                    return
                }
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(holder.itemView.context)
                    return
                }

                BottomEditTextFragment.newInstance(
                    mComment.documentId,
                    true,
                    mComment.id,
                    "",
                    mComment.tracker,
                    mComment.source.nickName
                )
                    .show(fragmentManager, "reply_first_comment")
            }
        })

        // The avatar and the name both open the author's profile, passing mComment.source.id as
        // the user_id extra.
        holder.itemView.findViewById<CircleImageView>(R.id.user_avatar_cv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (FastClickUtil.isFastClick()) {
                        return
                    }
                    val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
                    intent.putExtra("user_id", mComment.source.id)
                    holder.itemView.context.startActivity(intent)
                }
            })

        holder.itemView.findViewById<TextView>(R.id.comment_name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (FastClickUtil.isFastClick()) {
                    return
                }
                val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
                intent.putExtra("user_id", mComment.source.id)
                holder.itemView.context.startActivity(intent)
            }
        })

        holder.itemView.findViewById<TextView>(R.id.like_tv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (FastClickUtil.isFastClick()) {
                        return
                    }
                    if (Utils.isGuestUser()) {
                        Utils.gotoLogin(holder.itemView.context)
                        return
                    }
                    // The count and the enjoyed flag change before the request, so the view
                    // updates at once. The presenter gets the selected state as it was before the
                    // tap, and the flag flips afterwards. For example, selected with enjoyedNum 10
                    // becomes 9 and enjoyed false, then setComment(true, id) runs, then selected
                    // becomes false.
                    val textView = v as TextView
                    if (textView.isSelected) {
                        mComment.enjoyedNum -= 1
                        holder.itemView.findViewById<TextView>(R.id.like_tv).text =
                            Utils.numberFormatterConverter(mComment.enjoyedNum)
                        mComment.enjoyed = false
                    } else {
                        mComment.enjoyedNum += 1
                        holder.itemView.findViewById<TextView>(R.id.like_tv).text =
                            Utils.numberFormatterConverter(mComment.enjoyedNum)
                        mComment.enjoyed = true
                    }
                    // Each tap builds a new presenter with this section as its view. Its result
                    // callbacks here are empty, so the result does not change the row.
                    LikeAndFavorPresenter(this@CommentSection).setComment(
                        textView.isSelected,
                        mComment.id
                    )
                    textView.isSelected = !textView.isSelected
                }
            })

        // Long press opens the delete dialog, and on success the whole section is removed from the
        // adapter. Returning true consumes the long press, so the click listener does not fire as
        // well.
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (!enableEditFunction) {
                    return false
                }
                DeleteCommentFragment.newInstance(
                    mComment.id,
                    mComment.source.id,
                    docId = mComment.documentId
                )
                    .apply {
                        setCallBack(object : Callback {
                            override fun onDeleteSuccess(id: String) {
                                mAdapter.removeSection(this@CommentSection)
                                mAdapter.notifyDataSetChanged()
                            }
                        })
                    }.show(fragmentManager, "delete_main_comment")
                return true
            }
        })
    }

    /**
     * Binds the reply at this position in mData. The listeners below do not capture position; each
     * one looks up the index again through getPositionInSection(holder.adapterPosition) at click
     * time, so they follow the row after inserts and removals.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val subComment = mData[position]
        val vh = holder as SubCommentVH
        UserManager.setUserVerifyIcon(
            subComment.source.type,
            holder.itemView.findViewById<CircleImageView>(R.id.vip_sub)
        )
        holder.itemView.findViewById<TextView>(R.id.sub_comment_name).text =
            subComment.source.nickName
        if (subComment.target == null) {
            holder.itemView.findViewById<TextView>(R.id.sub_comment_text).text =
                subComment.text
        } else {
            holder.itemView.findViewById<TextView>(R.id.sub_comment_text).text =
                "回复@" + subComment.target?.nickName + " :" + subComment.text
        }
        Glide.with(holder.itemView)
            .load(subComment.source.avatar)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.sub_comment_avatar_iv))
        holder.itemView.findViewById<TextView>(R.id.sub_comment_name).text =
            subComment.source.nickName
        // setCommentContent replaces the reply text with the styled span, adding the reply prefix
        // and the time.
        setHostIcon(subComment, holder.itemView.findViewById(R.id.sub_comment_name))
        setCommentContent(
            subComment,
            holder.itemView.findViewById(R.id.sub_comment_text)
        )
        holder.itemView.findViewById<TextView>(R.id.like_sub_tv).isSelected =
            subComment.enjoyed
        holder.itemView.findViewById<TextView>(R.id.like_sub_tv).text =
            Utils.numberFormatterConverter(subComment.enjoyedNum)

        // Replying to a reply passes the parent comment's id together with the tapped reply's id,
        // tracker and nickname.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!enableEditFunction) {
                    return
                }
                if (FastClickUtil.isFastClick()) {
                    return
                }
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(holder.itemView.context)
                    return
                }
                // getPositionInSection turns the adapter-wide position into an index among this
                // section's items, which is the same index used in mData.
                val position =
                    mAdapter.getPositionInSection(holder.adapterPosition)
                BottomEditTextFragment.newInstance(
                    mComment.documentId,
                    true,
                    mComment.id,
                    mData[position].id,
                    mData[position].tracker,
                    mData[position].source.nickName
                )
                    .show(fragmentManager, "reply_first_richtext_sub_reply")
            }
        })

        // The reply avatar and name open that reply author's profile, resolved from the current
        // row position.
        holder.itemView.findViewById<CircleImageView>(R.id.sub_comment_avatar_iv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (FastClickUtil.isFastClick()) {
                        return
                    }
                    val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
                    intent.putExtra(
                        "user_id",
                        mData[
                            mAdapter.getPositionInSection(holder.adapterPosition)
                        ].source.id
                    )
                    holder.itemView.context.startActivity(intent)
                }
            })
        holder.itemView.findViewById<TextView>(R.id.sub_comment_name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (FastClickUtil.isFastClick()) {
                    return
                }
                val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
                intent.putExtra(
                    "user_id",
                    mData[mAdapter.getPositionInSection(holder.adapterPosition)].source.id
                )
                holder.itemView.context.startActivity(intent)
            }
        })
        holder.itemView.findViewById<TextView>(R.id.like_sub_tv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (FastClickUtil.isFastClick()) {
                        return
                    }
                    if (Utils.isGuestUser()) {
                        Utils.gotoLogin(holder.itemView.context)
                        return
                    }
                    // Works like the header toggle, but on the reply at the current position. For
                    // example, enjoyedNum 0 and not selected becomes 1 and enjoyed true, then
                    // setComment(false, replyId) runs and the view becomes selected.
                    val textView = v as TextView
                    if (textView.isSelected) {
                        mData[mAdapter.getPositionInSection(holder.adapterPosition)].enjoyedNum -= 1
                        mData[mAdapter.getPositionInSection(holder.adapterPosition)].enjoyed =
                            false
                        holder.itemView.findViewById<TextView>(R.id.like_sub_tv).text =
                            Utils.numberFormatterConverter(
                                mData[mAdapter.getPositionInSection(holder.adapterPosition)].enjoyedNum
                            )
                    } else {
                        mData[mAdapter.getPositionInSection(holder.adapterPosition)].enjoyedNum += 1
                        mData[mAdapter.getPositionInSection(holder.adapterPosition)].enjoyed =
                            true
                        holder.itemView.findViewById<TextView>(R.id.like_sub_tv).text =
                            Utils.numberFormatterConverter(
                                mData[mAdapter.getPositionInSection(holder.adapterPosition)].enjoyedNum
                            )
                    }
                    LikeAndFavorPresenter(this@CommentSection).setComment(
                        textView.isSelected,
                        mData[mAdapter.getPositionInSection(holder.adapterPosition)].id
                    )
                    textView.isSelected = !textView.isSelected
                }
            })
        // When a reply is deleted, it is removed at its current position and commentNum drops by
        // one, which keeps the footer's remaining count in step. For example, commentNum 12 with 5
        // loaded becomes 11 with 4 loaded, and the label still reads 7.
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (!enableEditFunction) {
                    return false
                }
                DeleteCommentFragment.newInstance(
                    mData[mAdapter.getPositionInSection(holder.adapterPosition)].id,
                    mData[mAdapter.getPositionInSection(holder.adapterPosition)].source.id,
                    docId = mComment.documentId
                )
                    .apply {
                        setCallBack(object : Callback {
                            override fun onDeleteSuccess(id: String) {
                                mData.removeAt(
                                    mAdapter.getPositionInSection(holder.adapterPosition)
                                )
                                mComment.commentNum -= 1
                                mAdapter.notifyDataSetChanged()
                            }
                        })
                    }.show(fragmentManager, "delete_sub_comment")
                return true
            }
        })
    }

    /**
     * The LikeAndFavorView callbacks here are empty, because the like state is already applied
     * locally in the click handlers.
     */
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

    /**
     * Trims mData to its first reply, refreshes the adapter, and sets the control to GONE. The
     * refresh rebinds the footer, which sets visibility again from commentNum and mData.size. With
     * commentNum above one, the control reappears offering to expand.
     */
    class CollapseSubCommentsListener(
        private val view: TextView,
        private val section: CommentSection
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            while (section.mData.size > 1) {
                section.mData.removeAt(section.mData.size - 1)
            }
            section.mAdapter.notifyDataSetChanged()
            view.visibility = View.GONE
        }
    }

}
