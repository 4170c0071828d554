/*
 * Argument keys for the publish menu; newInstance writes the first three and onCreate reads them
 * back as booleans.
 */
@file:JvmName("PublishInfoFragmentKt")

package com.galvidex.springhalo.fragment

const val FRAG_SHOW_TAKE_PIC = "frag_show_take_pic"
const val FRAG_SHOW_TAKE_VIDEO = "frag_show_take_video"

const val FRAG_SHOW_IMPORT_VIDEO = "frag_show_import_video"
const val FRAG_SHOW_CLOSE_X = "frag_show_close_x"

const val FRAG_SHOW_CLOSE_Y = "frag_show_close_y"
