/*
 * Carries a user id, the new follow state and an optional result.
 */
package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.data.SocialActionResult

class FollowUserEvent(
    var userId: String,
    var isFollowing: Boolean,
    var result: SocialActionResult? = null
)
