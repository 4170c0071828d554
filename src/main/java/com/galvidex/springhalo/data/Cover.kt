/*
 * Holds a url with a width and height; Serializable lets Java serialization write it whole.
 */
package com.galvidex.springhalo.data

import java.io.Serializable

data class Cover(
    var url: String = "",
    var width: Int = 0,
    var height: Int = 0
) : Serializable
