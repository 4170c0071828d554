/*
 * Wraps a reassignable list of Cate groups in a single holder.
 */
package com.galvidex.springhalo.data

data class AllCategory(
        var categories: List<Cate>
)
