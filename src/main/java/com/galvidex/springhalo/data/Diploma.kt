/*
 * Immutable record of an id, an integer status and three nullable cover images.
 */
package com.galvidex.springhalo.data

data class Diploma (
    val failPic: Cover?,
    val id: String,
    val pic: Cover?,
    val status: Int,
    val thumbnail: Cover?
)
