/*
 * A bottom-sheet dialog that offers two actions on a comment: reply to it, or report the user.
 * newInstance stores the document id, sub-comment flag, comment ids and delete flag in the
 * arguments bundle. onCreate reads those values back into fields. The views built in onCreateView
 * then use the fields. Each action opens another screen and then dismisses this sheet.
 */
package com.galvidex.springhalo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity

/**
 * Bundle key for the delete flag, written by newInstance and read by onCreate; as a top-level
 * public constant it is visible outside this class.
 */
const val IS_SHOW_DELETE = "is_show_delete"

class ReplyReportFragment : BottomSheetDialogFragment() {

    /**
     * Empty-string and false defaults stay in place when no arguments bundle is set.
     */
    private var docId: String = ""
    private var isSubComment: Boolean = false
    private var sameLevelId: String = ""
    private var parentId: String = ""
    private var isShowDelete: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString with a default returns "" when a key is absent, so the id fields never become
        // null.
        arguments?.let {
            docId = it.getString(JING_YAN_ID, "")
            isSubComment = it.getBoolean("is_sub_comment", false)
            sameLevelId = it.getString(SAME_LEVEL_COMMENT_ID, "")
            parentId = it.getString(PARENT_COMMENT_ID, "")
            isShowDelete = it.getBoolean(IS_SHOW_DELETE, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_reply_report, container, false)
        // fragmentManager is asserted non-null, so this needs the fragment to be attached; the
        // edit sheet is shown before this sheet is dismissed.
        rootView.findViewById<TextView>(R.id.reply_tv).setOnClickListener {
            BottomEditTextFragment.newInstance(docId, isSubComment, parentId, sameLevelId)
                .show(fragmentManager!!, "edit_from_comment");
            dismiss()
        }
        // Opens a fixed report page with its own title; none of the comment ids are passed to it.
        rootView.findViewById<TextView>(R.id.textView53).setOnClickListener {
            WebViewActivity.showActivity(
                context,
                "https://h5.app.example/src/views/contentReport-user.html",
                "举报用户"
            )
            dismiss()
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Only isSubComment has no default; every key written here matches a key that onCreate
         * reads.
         */
        fun newInstance(
            doc: String = "",
            isSubComment: Boolean,
            parentCommentId: String = "",
            sameLevelId: String = "",
            isShowDelete: Boolean = false
        ): ReplyReportFragment {
            val fragment = ReplyReportFragment()
            val args = Bundle()
            args.putString(JING_YAN_ID, doc)
            args.putBoolean("is_sub_comment", isSubComment)
            args.putString(PARENT_COMMENT_ID, parentCommentId)
            args.putString(SAME_LEVEL_COMMENT_ID, sameLevelId)
            args.putBoolean(IS_SHOW_DELETE, isShowDelete)
            fragment.arguments = args
            return fragment
        }

    }
}
