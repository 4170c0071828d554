/*
 * Defines distinct integer type codes as compile-time constants, which Java code reaches as static
 * fields of IFeedTypeKt.
 */
@file:JvmName("IFeedTypeKt")

package com.galvidex.springhalo.data

const val VIDEO_TYPE = 1
const val ARTICLE_TYPE = 2
const val EVENT_TYPE = 3
const val FEED_HEADER = 90
const val FEED_VIDEO_ITEM = 91
const val FEED_FOOTER = 92
const val DRAFT_TYPE = 9
const val RECOMMEND_HINT = 95
const val UNKNOWN_TYPE = -1
