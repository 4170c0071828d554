/*
 * Carries a list of feed documents alongside mutable size and offset integers.
 */
package com.galvidex.springhalo.data

data class DocQueryData(
    var size: Int,
    var offset: Int,
    var documents: List<Feed>
)
