/*
 * Pairs a list of goods with the remaining point count and a tracker string.
 */
package com.galvidex.springhalo.data

data class UserScoreGoodsListResult(
        val goods: List<GoodsItem>,
        val remainPoints: Int,
        val tracker: String
)
