/*
 * Requires each implementer to expose a read-only integer dataType property.
 */
package com.galvidex.springhalo.data

interface IFeedType {
    val dataType: Int
}
