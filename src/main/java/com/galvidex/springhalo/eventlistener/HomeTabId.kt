/*
 * Maps each home tab to the Android resource id held in value.
 */
package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.R

enum class HomeTabId(val value: Int) {
    INDEX(R.id.navigation_exp),
    MESSAGE(R.id.navigation_msg),
    USER_CENTER(R.id.navigation_mine)
}
