package com.galvidex.springhalo

/**
 * The key strings differ from the constant names (USER_ID_MAN is "user_id_load"), so anything
 * matching on the raw string must use the value.
 */
const val USER_ID_MAN = "user_id_load"
const val LIST_TYPE = "list_type"
const val ACTION = "load_action"
const val SHOW_COMMENT = "show_comment"
