/*
 * Holds a list of guide categories and a tracker string, both empty by default.
 */
package com.galvidex.springhalo.data

data class CreditGuideInfo (
    var categories: List<GuideInfo> = ArrayList(),
    var tracker: String = ""
)
