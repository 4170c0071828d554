/*
 * Holds the fields of a comment being written, each defaulting to empty or false.
 */
package com.galvidex.springhalo.data

data class CommentDraft(
    var isSubComment: Boolean = false,
    var parentId: String = "",
    var sameLevelId: String = "",
    var comment: String = "",
    var docId: String = "",
    var tracker: String = ""
)
