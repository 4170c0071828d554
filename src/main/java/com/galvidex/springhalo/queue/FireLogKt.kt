/*
 * Default id strings; recordEvent uses "0" for itemId and itemType.
 */
package com.galvidex.springhalo.queue

const val DEFAULT_ITEM_ID_0: String = "0"

const val DEFAULT_ITEM_ID_1 : String = "1"
