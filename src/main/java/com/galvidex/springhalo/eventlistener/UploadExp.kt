/*
 * Immutable holder; every property has a default, POST_ARTICLE with empty url and null results.
 */
package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.data.PostResult

class UploadExp(
    val postType: PostType = PostType.POST_ARTICLE,
    val url: String = "",
    val respData: PostResult? = null,
    val routineId: String? = null
)
