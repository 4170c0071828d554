/*
 * Holds a request id and play auth string together with a VideoInfo value, all mutable.
 */
package com.galvidex.springhalo.data

data class VideoCreidential (
    var requestId: String,
    var playAuth: String,
    var videoMeta: VideoInfo
)
