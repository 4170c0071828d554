/*
 * A data class that carries one mutable, nullable type string, compared by value.
 */
package com.galvidex.springhalo.fragment

data class RefreshMessageTab(var type: String?)
