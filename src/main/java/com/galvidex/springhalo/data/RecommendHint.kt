/*
 * Feed item whose dataType getter always returns 95, whatever its own type holds.
 */
package com.galvidex.springhalo.data

data class RecommendHint (var type: Int = 0) : IFeedType {

    override val dataType: Int
        get() = 95
}
