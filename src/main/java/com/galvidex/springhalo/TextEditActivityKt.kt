/*
 * Intent extra keys the editing screens use for drafts and linked activities.
 */
package com.galvidex.springhalo

const val IS_FROM_DRAFT = "from_draft"
const val ACTIVITY_ID = "act_id_weiyi"
const val DRAFT_ID = "draft_id"
