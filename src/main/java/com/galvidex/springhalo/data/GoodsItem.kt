/*
 * Immutable item record of an id, image strings, a credits value, a title and a url, made
 * Serializable for Java object serialization.
 */
package com.galvidex.springhalo.data

import java.io.Serializable

data class GoodsItem(
    val appItemId: String,
    val bannerImage: String,
    val credits: Int,
    val logo: String,
    val smallImage: String,
    val title: String,
    val url: String
) : Serializable
