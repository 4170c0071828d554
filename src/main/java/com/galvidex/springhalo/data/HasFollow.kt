/*
 * Wraps a single mutable Boolean hasFollow flag in its own data object.
 */
package com.galvidex.springhalo.data

data class HasFollow(
    var hasFollow: Boolean
)
