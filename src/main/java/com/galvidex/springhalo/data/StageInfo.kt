/*
 * Plain holder for stage lists and a new-stage flag; every field defaults to empty or false.
 */
package com.galvidex.springhalo.data

data class StageInfo(
    var stages:List<String> = emptyList(),
    var is_new_stage: Boolean = false,
    var new_stages:List<String> = emptyList()
)
