/*
 * Carries a document id, a shared flag defaulting to true, and an optional result.
 */
package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.data.SocialActionResult

class ShareContentEvent(
    var documentId: String,
    var isShared: Boolean = true,
    var result: SocialActionResult? = null
)
