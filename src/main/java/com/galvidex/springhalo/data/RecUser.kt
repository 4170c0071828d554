/*
 * Pairs one User with the list of FeedCover documents attached to it.
 */
package com.galvidex.springhalo.data

data class RecUser(
    var user: User,
    var documents: List<FeedCover>
)
