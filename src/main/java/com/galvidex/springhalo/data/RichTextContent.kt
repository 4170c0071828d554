/*
 * Holds txt and pic strings; both default to empty, so a constructor call may omit either.
 */
package com.galvidex.springhalo.data

data class RichTextContent(
    var txt: String = "",
    var pic: String = ""
)
