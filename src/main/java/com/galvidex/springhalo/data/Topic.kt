/*
 * Minimal id and name pair with no defaults or JSON key mapping.
 */
package com.galvidex.springhalo.data

data class Topic(
    var id: String,
    var name: String
)
