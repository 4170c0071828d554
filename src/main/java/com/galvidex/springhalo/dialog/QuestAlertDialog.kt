package com.galvidex.springhalo.dialog

/**
 * Senders and readers must use these exact string values as keys.
 */
const val OTHER_ACTION_POINTS = "other_action_points"
const val OBTAINED_POINTS = "obtained_points"
