/*
 * Intent extra keys that ChooseMainPhotoActivity reads to set up its video cover mode.
 */
@file:JvmName("ChooseMainPhotoActivityKt")

package com.galvidex.springhalo

const val VIDEO_LOCAL_ADD = "video_local_add"

const val VIDEO_TITLE = "video_title"

const val IS_VIDEO = "is_video_choose"

const val VIDEO_COVER = "video_cover_path"
