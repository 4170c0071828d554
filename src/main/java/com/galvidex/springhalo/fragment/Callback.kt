/*
 * Declares one callback, onDeleteSuccess, which receives a String id; implementers decide what it
 * does.
 */
package com.galvidex.springhalo.fragment

interface Callback {
    fun onDeleteSuccess(id: String)
}
