/*
 * Holds one shared string constant; const val inlines it at each use.
 */
package com.galvidex.springhalo.data

object Contants {
    const val TABLE_USER_ATTRIBUTE_DATA = "data"
}
