/*
 * Defines the Bundle keys that ShareRoutineFragment's newInstance writes and its onCreate reads
 * back.
 */
@file:JvmName("ShareRoutineFragmentKt")

package com.galvidex.springhalo.fragment.share

const val ROUTINE_COVER = "routine_cover"
const val ROUTINE_ID = "routine_id"
const val ROUTINE_NAME = "routine_name"
const val SHOW_CANCEL = "show_cancel"
const val TRACKER_ID = "tracker_id"
