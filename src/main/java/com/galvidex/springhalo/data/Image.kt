/*
 * Wraps one mutable url string in its own data object.
 */
package com.galvidex.springhalo.data

data class Image(
    var url: String
)
