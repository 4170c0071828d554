/*
 * Holds the argument bundle keys that BottomEditTextFragment.newInstance writes and its onCreate
 * reads back.
 */
@file:JvmName("BottomEditTextFragmentKt")

package com.galvidex.springhalo.fragment

const val JING_YAN_ID = "jingyan"

const val IS_SUBCOMMENT = "is_sub_comment"

const val PARENT_COMMENT_ID = "comment_id"

const val SAME_LEVEL_COMMENT_ID = "same-level-id"

const val PARENT_USER_NAME = "comment_user_name"

const val TRACKER = "trakcer"
