package com.galvidex.springhalo.fragment.share

/**
 * Keys shared by the code that stores and reads these values; the strings, not the names, must
 * match.
 */
const val IMAGE_HEIGHT = "imageHeight"
const val IMAGE_WIDTH = "imageWidth"
const val IMAGE_URL = "image_url_mini"
const val SHARE_URL = "h5url"
const val TITLE = "sharl_title"
const val ITEM_POSITION = "item_position"
const val ITEM_TYPE = "item_type"
const val SHARE_ID = "share_id"
const val IS_SELF = "is_my_self"
const val LOG_CHANNEL = "log_channel"
const val USER_NAME = "user_name"
const val IS_BOOKMARKED = "is_bookmarked"
const val SHOW_SHARE_SHEET = "show_share_sheet"
const val STATUS = "status"
