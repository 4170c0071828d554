/*
 * Mutable record of a status code, a tracker string and forbiddenWords, which may be null.
 */
package com.galvidex.springhalo.data

data class SensitiveContent(
    var status: Int,
    var forbiddenWords: String?,
    var tracker: String
)
