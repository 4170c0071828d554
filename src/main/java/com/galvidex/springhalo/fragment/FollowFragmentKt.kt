/*
 * Holds the argument key FollowFragment uses for its tab id.
 */
package com.galvidex.springhalo.fragment

const val FOLLOW_TAB_ID = "followtabid"
