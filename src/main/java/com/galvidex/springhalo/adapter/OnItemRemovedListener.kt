/*
 * Callback interface receiving a Tab when an item removal is reported.
 */
package com.galvidex.springhalo.adapter

import com.galvidex.springhalo.data.Tab

interface OnItemRemovedListener {
    fun onItemRemoved(data: Tab)
}
