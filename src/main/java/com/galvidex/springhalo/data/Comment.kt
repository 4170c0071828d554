/*
 * Holds one comment: its author in source, an optional target user, its text and its replies in
 * child, so comments can nest as a tree.
 */
package com.galvidex.springhalo.data

import com.google.gson.annotations.SerializedName

/**
 * Gson maps enjoyedNum to the JSON key enjoyNum; commentId, isDelete, isHost and type have no
 * defaults, so they must always be passed.
 */
data class Comment(
    var id: String,

    var target: User? = null,
    var source: User,
    var text: String,

    var createTime: Long = 0L,

    var commentNum: Int = 0,

    var at: HashMap<String, String> = hashMapOf(),

    var child: MutableList<Comment> = mutableListOf(),

    @SerializedName("enjoyNum")
    var enjoyedNum: Int = 0,

    var ts: Long = 0,

    var enjoyed: Boolean = false,

    var documentId: String = "",

    var tracker: String = "",

    val commentId:String,

    val isDelete:Int,

    val isHost:Int,

    val type:Int,

    var isLastComment:Int = 0
)
