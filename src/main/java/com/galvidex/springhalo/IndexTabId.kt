/*
 * Gives each of the two index tabs a fixed string id in value.
 */
package com.galvidex.springhalo

enum class IndexTabId(val value: String) {
    FOLLOW("default_tab_2"), //关注
    RECOMMEND("default_tab_1") //推荐
}
