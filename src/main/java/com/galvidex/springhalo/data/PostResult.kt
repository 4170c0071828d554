/*
 * Holds a post's returned id, share image, point counts and tracker string.
 */
package com.galvidex.springhalo.data

data class PostResult (
    var id: Int = 0,
    var shareImage: String = "",
    var publishDocumentPoints: Int = 0,
    var recommendPoints: Int = 0,
    var tracker: String = ""
)
