/*
 * Read-only holder of a placeholder, a list of query strings and an integer size field.
 */
package com.galvidex.springhalo.data

data class SearchTrendingResult(
    val placeholder: String,
    val queries: List<String>,
    val size: Int
)
