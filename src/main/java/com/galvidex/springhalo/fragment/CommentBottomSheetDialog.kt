/*
 * Shows a document's comments in a bottom sheet, with one adapter section per first-level comment
 * and its children, and loads further pages as the list is scrolled near its end. onViewCreated
 * asks the presenter for the first page, and the scroll listener asks for later pages. The
 * presenter answers through updateCommentUI, which replaces the whole list, addMoreCommentUI,
 * which appends to it, showCommentNoMore or showCommentLoadError. EventBus events can reload the
 * list, lower the shown count or close the sheet. The sheet registers with EventBus in
 * onCreateView and unregisters in onDestroy.
 */
package com.galvidex.springhalo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvidex.springhalo.R
import com.galvidex.springhalo.adapter.CommentSection
import com.galvidex.springhalo.data.Comment
import com.galvidex.springhalo.data.FirstLevelComment
import com.galvidex.springhalo.data.RichTextExp
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.extension.setDialogBackGroundTransparent
import com.galvidex.springhalo.presenter.RichTextPresenter
import com.galvidex.springhalo.view.RichTextView
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommentBottomSheetDialog : BottomSheetDialogFragment(),
    RichTextView {
    private var comments: MutableList<Comment> = mutableListOf()
    /**
     * Set to true just before loadMoreComment is sent. Cleared by updateCommentUI,
     * addMoreCommentUI and showCommentLoadError, so scrolling does not send a second page request
     * while one is pending.
     */
    private var isLoadingMore = false
    /**
     * Holds the total from the last full load, then is lowered locally by each DeleteComment
     * event.
     */
    private var commentNum = 0
    private val adapter = SectionedRecyclerViewAdapter()

    private val presenter = RichTextPresenter(this)
    /**
     * Filled from the "id" argument in onCreateView, and left as an empty string when that
     * argument is absent.
     */
    private var docId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDialogBackGroundTransparent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EventBus.getDefault().register(this)
        val view = inflater.inflate(R.layout.fragment_comment_fragment_dialog, container, false)
        view.findViewById<RecyclerView>(R.id.comment_list_rv).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.comment_list_rv).adapter = adapter
        val cancelBtn = view.findViewById<ImageButton>(R.id.cancel_btn)
        cancelBtn.setOnClickListener {
            dismiss()
        }
        arguments?.let {
            docId = (it.getString("id")?:"")
        }
        view.findViewById<RecyclerView>(R.id.comment_list_rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With no sections, the first page has not arrived yet, so paging is skipped.
                if (adapter.sectionCount <= 0) return
                val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Fires when the last visible position is within two of the end. For example, with
                // itemCount 20 it fires once position 18 is visible.
                if (lastVisibleItemPosition >= adapter.itemCount - 2) {
                    if (!isLoadingMore) {
                        isLoadingMore = true
                        presenter.loadMoreComment(docId)
                    }
                }
            }
        })
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first page is requested only after the view exists, because updateCommentUI writes
        // into views through requireView.
        presenter.getFirstLevelComment(docId)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun updateFeedUI(data: RichTextExp) {
    }

    override fun followResult(isFollowed: Boolean) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(data:RefreshCommentData){
        presenter.getFirstLevelComment(docId)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun decreaseCommentNumber(data:DeleteComment){
        // The count is not clamped, and the label is rebuilt from this local value rather than
        // fetched again.
        commentNum--;
        requireView().findViewById<TextView>(R.id.comment_num).text = "共"+commentNum+"条评论"
    }
    /**
     * No thread mode is given, so EventBus delivers this on the thread that posts the event.
     */
    @Subscribe
    fun closeDialog(data:CloseDialog){
        this.dismiss()
    }
    /**
     * Replaces all sections. A section is added only when the activity is a FragmentActivity,
     * because CommentSection is given its supportFragmentManager.
     */
    override fun updateCommentUI(data: FirstLevelComment) {
        isLoadingMore = false
        comments.clear()
        comments.addAll(data.comments)
        adapter.removeAllSections()
        comments.forEach {
            if (this.activity is FragmentActivity) {
                adapter.addSection(CommentSection((this.activity as FragmentActivity).supportFragmentManager, it, it.child, adapter))
            }
        }
        adapter.notifyDataSetChanged()
        commentNum = data.commentNum
        requireView().findViewById<TextView>(R.id.comment_num).text = "共"+data.commentNum+"条评论"
        // The empty view follows the reported total rather than the size of the loaded list.
        if(data.commentNum==0){
            requireView().findViewById<LinearLayout>(R.id.emptyview).visibility = View.VISIBLE;
        }else{
            requireView().findViewById<LinearLayout>(R.id.emptyview).visibility = View.GONE;
        }
    }

    override fun addMoreCommentUI(data: FirstLevelComment) {
        // An empty page returns at once, before isLoadingMore is cleared.
        if(data.comments.size==0)return
        comments.addAll(data.comments)
        data.comments.forEach {
            adapter.addSection(
                CommentSection(
                    (this.activity as FragmentActivity).supportFragmentManager,
                    it,
                    it.child,
                    adapter
                )
            )
            // Called once per appended section, so a page of n comments triggers n full redraws.
            adapter.notifyDataSetChanged()
        }
        isLoadingMore = false
    }

    override fun showCommentLoading() {
    }

    override fun showError(e: Throwable) {
        // ApiException and NetWorkException show their displayMessage. Any other error shows a
        // toast only when its message is non-null.
        when (e) {
            is ApiException -> {
                ToastUtils.showShort(e.displayMessage)
            }
            is NetWorkException -> {
                ToastUtils.showShort(e.displayMessage)
            }
            else -> {
                e.message?.let { ToastUtils.showShort(it) }
            }
        }
    }

    override fun showCommentNoMore() {
        if(comments.size>0){
            // Sets isLastComment to 2 on the last loaded comment, then redraws every section so
            // the change appears.
            comments[comments.size - 1].isLastComment = 2
            adapter.notifyDataSetChanged()
        }
    }

    override fun showCommentLoadError(e: Throwable) {
        isLoadingMore = false
        showError(e)
    }
    companion object {

        @JvmStatic
        fun newInstance(docId: String) =
            CommentBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putString("id", docId)
                }
            }
    }
}
