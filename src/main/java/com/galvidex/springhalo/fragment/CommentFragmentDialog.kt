/*
 * Shows a document's comments in a bottom sheet as one list section per top-level comment, loads
 * further pages on scroll, and sends a new comment or reply from a saved draft. onViewCreated
 * registers with EventBus, wires the list, the input area and the send button, then asks
 * RichTextPresenter for the first page. The presenter answers through updateCommentUI for a full
 * reload and addMoreCommentUI for later pages. The draft text is kept in Prefs under
 * "comment_draft", while the reply target arrives in CommentDraft events. A successful send clears
 * the draft and posts RefreshCommentData, which this dialog receives itself to reload the list.
 */
package com.galvidex.springhalo.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.adapter.CommentSection
import com.galvidex.springhalo.data.Comment
import com.galvidex.springhalo.data.CommentDraft
import com.galvidex.springhalo.data.FirstLevelComment
import com.galvidex.springhalo.data.RichTextExp
import com.galvidex.springhalo.dialog.BottomDialog
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.extension.setTextWithMainEffect
import com.galvidex.springhalo.presenter.RichTextPresenter
import com.galvidex.springhalo.presenter.SentCommentPresenter
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.RichTextView
import com.galvidex.springhalo.view.SendCommentView
import com.pixplicity.easyprefs.library.Prefs

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommentFragmentDialog : BottomDialog(), RichTextView, SendCommentView {

    /**
     * Set before loadMoreComment. Cleared when a non-empty page arrives, the load fails or the
     * list is reloaded.
     */
    private var loadingMore = false
    /**
     * Set from data.commentNum on each full reload and lowered by one per DeleteComment event; it
     * feeds the "共N条评论" header.
     */
    private var commentCount = 0
    /**
     * Set with mParentId and mSameLevelId by onSaveCommentDraft; when true the send button calls
     * sendSubComment with those ids instead of sendComment with docId.
     */
    private var mIsSubComment = false
    /**
     * Mirrors the comments given to the adapter; showCommentNoMore marks its last entry.
     */
    private var comments = mutableListOf<Comment>()
    private val sectionAdapter = SectionedRecyclerViewAdapter()
    private val richTextPresenter = RichTextPresenter(this)
    /**
     * Filled from the "id" argument in onViewCreated; it stays empty if no arguments were set.
     */
    private var docId = ""
    private val sentCommentPresenter = SentCommentPresenter(this)
    private var scaleFactor = 1.5
    private var mParentId = ""
    private var mSameLevelId = ""

    override fun getLayout(): Int {
        return R.layout.fragment_comment_fragment_dialog
    }

    override fun showLoading() {
    }

    override fun updateFeedUI(data: RichTextExp) {
    }

    override fun addMoreCommentUI(data: FirstLevelComment) {
        if (data.comments.size == 0) {
            return;
        }
        comments.addAll(data.comments)
        data.comments.forEach {
            sectionAdapter.addSection(
                CommentSection(
                    requireFragmentManager(),
                    it,
                    it.child,
                    sectionAdapter
                )
            )
            // Runs inside the loop, so the whole adapter is refreshed once for each added section.
            sectionAdapter.notifyDataSetChanged()
        }
        loadingMore = false
    }

    override fun commentSending() {
    }

    @Subscribe
    fun closeDialog(data: CloseDialog) {
        dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun decreaseCommentNumber(data: DeleteComment) {
        // Only the header text changes here; the list keeps its sections until the next reload.
        commentCount -= 1;
        requireView().findViewById<TextView>(R.id.comment_num).text = "共" + commentCount + "条评论"
    }

    override fun hideLoading() {
    }

    override fun showCommentLoading() {
    }

    override fun showCommentLoadError(e: Throwable) {
        // Clearing the flag lets the next scroll to the bottom request the page again.
        loadingMore = false
        showError(e)
    }

    override fun showCommentNoMore() {
        // With no loaded comments there is nothing to mark, so the call is ignored.
        if (comments.size > 0) {
            comments[comments.size - 1].isLastComment = 2
            sectionAdapter.notifyDataSetChanged()
        }
    }

    override fun sendCommentSuccess() {
        // The draft is dropped only after the server accepts it; the event below reaches
        // refreshData, which reloads the first page.
        Prefs.remove("comment_draft")
        holderView.findViewById<ConstraintLayout>(R.id.input_holder_ll).findViewById<TextView>(
            R.id.reply_to_comment
        ).setTextWithMainEffect("")
        EventBus.getDefault().post(RefreshCommentData())
    }

    override fun sendCommentFail() {
    }

    override fun showError(e: Throwable) {
        // Both app exception types show their displayMessage; any other throwable shows its
        // message, and nothing when that message is null.
        when (e) {
            is ApiException -> {
                ToastUtils.showShort(e.displayMessage)
            }
            is NetWorkException -> {
                ToastUtils.showShort(e.displayMessage)
            }
            else -> {
                e.message?.let {
                    ToastUtils.showShort(it)
                }
            }
        }
    }

    override fun followResult(isFollowed: Boolean) {
    }

    /**
     * Replaces the list and all sections instead of appending. The header and empty view follow
     * data.commentNum rather than the size of the returned page.
     */
    override fun updateCommentUI(data: FirstLevelComment) {
        loadingMore = false
        comments.clear()
        comments.addAll(data.comments)
        sectionAdapter.removeAllSections()
        comments.forEach {
            // Sections are added only while the dialog is attached to a FragmentActivity, though
            // comments is filled either way.
            if (activity is FragmentActivity) {
                sectionAdapter.addSection(
                    CommentSection(
                        requireFragmentManager(),
                        it,
                        it.child,
                        sectionAdapter
                    )
                )
            }
        }
        sectionAdapter.notifyDataSetChanged()

        commentCount = data.commentNum;
        requireView().findViewById<TextView>(R.id.comment_num).text = "共" + data.commentNum + "条评论"

        if (data.commentNum == 0) {
            requireView().findViewById<LinearLayout>(R.id.emptyview).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.emptyview).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is built.
        setStyle(
            STYLE_NORMAL,
            R.style.CustomBottomSheetDialogThemeNoResize
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveCommentDraft(data: CommentDraft) {
        // Only the reply target is stored; the text is shown here, but the send button reads the
        // text back from Prefs.
        mIsSubComment = data.isSubComment
        mParentId = data.parentId
        mSameLevelId = data.sameLevelId
        requireView().findViewById<TextView>(
            R.id.reply_to_comment
        ).setTextWithMainEffect(data.comment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        holderView.findViewById<RecyclerView>(R.id.comment_list_rv).layoutManager =
            LinearLayoutManager(context)
        holderView.findViewById<RecyclerView>(R.id.comment_list_rv).adapter = sectionAdapter
        holderView.findViewById<ImageButton>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        arguments?.let {
            docId = it.getString("id", "")
        }

        val inputBtn = holderView.findViewById<ConstraintLayout>(R.id.input_holder_ll)
        // Restores an unsent draft, so reopening the dialog shows the earlier text.
        val draftComment = Prefs.getString("comment_draft", "")

        inputBtn.findViewById<TextView>(
            R.id.reply_to_comment
        ).setTextWithMainEffect(
            draftComment
        )

        inputBtn.setOnClickListener {
            // Opens the editor for a top-level comment on docId; a reply target reaches this
            // dialog later through onSaveCommentDraft.
            val sendCommentDialog = BottomEditTextFragment.newInstance(docId, false)
            sendCommentDialog.show(
                fragmentManager!!,
                "reply_first_comment"
            )
        }
        holderView.findViewById<ConstraintLayout>(R.id.input_holder_ll)
            .findViewById<TextView>(R.id.post_tv).setOnClickListener {
                // Checks run in order: repeated tap, guest user sent to login, phone binding
                // required, then an empty draft, which is only logged.
                if (FastClickUtil.isFastClick()) return@setOnClickListener;
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(requireContext())
                    return@setOnClickListener
                }

                if (Utils.needBindCell()) {
                    Utils.gotoBindPhonePage(requireContext())
                    return@setOnClickListener
                }

                val comment = Prefs.getString("comment_draft", "")

                if (StringUtils.isEmpty(comment)) {
                    LogUtils.e("评论输入内容为空")
                    return@setOnClickListener
                }
                if (mIsSubComment) {
                    sentCommentPresenter.sendSubComment(mParentId, comment, mSameLevelId)
                } else {
                    sentCommentPresenter.sendComment(docId, comment)
                }

            }

        holderView.findViewById<RecyclerView>(R.id.comment_list_rv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // An empty adapter never triggers a page load, so the first page must come from
                // getFirstLevelComment.
                if (sectionAdapter.sectionCount > 0) {
                    val lm = recyclerView.layoutManager as LinearLayoutManager
                    val totalItemCount = sectionAdapter.itemCount
                    val lastVisibleItem = lm.findLastVisibleItemPosition()
                    // 判断是否滚动到底部并且没有在做加载更多操作
                    if (lastVisibleItem >= totalItemCount - 2 && !loadingMore) {
                        loadingMore = true
                        richTextPresenter.loadMoreComment(docId)
                    }
                }
            }
        })
        // The first page is requested only after the scroll listener and adapter are in place.
        richTextPresenter.getFirstLevelComment(docId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(data: RefreshCommentData) {
        // Reloads from the first page, replacing all loaded pages.
        richTextPresenter.getFirstLevelComment(docId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(docId: String): CommentFragmentDialog {
            val fragment = CommentFragmentDialog();
            val bundle = Bundle()
            bundle.putString("id", docId)
            fragment.arguments = bundle
            return fragment
        }

    }


}
