/*
 * Shows a rich text item and replaces or appends first-level comments. Also reports whether the
 * author is followed, along with the comment loading, no-more and error states.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.FirstLevelComment
import com.galvidex.springhalo.data.RichTextExp
import com.galvidex.springhalo.mvp.BaseView

interface RichTextView : BaseView{
    fun updateFeedUI(data: RichTextExp)
    fun updateCommentUI(data: FirstLevelComment)
    fun addMoreCommentUI(data: FirstLevelComment)
    fun followResult(isFollowed : Boolean)

    fun showCommentLoading()
    fun showCommentNoMore()
    fun showCommentLoadError(e : Throwable)
}
