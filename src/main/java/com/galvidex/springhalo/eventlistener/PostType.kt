package com.galvidex.springhalo.eventlistener

/**
 * What kind of post an upload made.
 */
enum class PostType {
    POST_ARTICLE,
    POST_VIDEO_COMMON,
    POST_ROUTINE
}
