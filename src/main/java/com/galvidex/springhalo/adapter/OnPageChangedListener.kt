/*
 * Callback interface receiving the integer position of a changed page.
 */
package com.galvidex.springhalo.adapter

interface OnPageChangedListener {
    fun onPageChanged(position: Int)
}
