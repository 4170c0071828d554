/*
 * Carries a comment's target id and an optional social-action result.
 */
package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.data.SocialActionResult

class AddCommentEvent(var id: String = "", var result: SocialActionResult? = null)
