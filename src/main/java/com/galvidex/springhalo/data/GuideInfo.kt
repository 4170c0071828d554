/*
 * Serializable record pairing an id and a points value with text, which default to 0, 0 and an
 * empty string.
 */
package com.galvidex.springhalo.data

import java.io.Serializable

data class GuideInfo(
    var id: Int = 0,
    var points: Int = 0,
    var text: String = ""
): Serializable
