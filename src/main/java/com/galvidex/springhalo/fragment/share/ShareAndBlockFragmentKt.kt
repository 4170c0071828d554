/*
 * Bundle keys that ShareAndBlockFragment.newInstance writes and onCreate reads back.
 */
@file:JvmName("ShareAndBlockFragmentKt")

package com.galvidex.springhalo.fragment.share

internal const val USER_ID = "param1"
const val USER_DOCUMENT = "user_document"
const val USER_SHARE_NAME = "user_nick_name"
const val USER_SHARE_URL = "user_share_url"
