/*
 * Holds one checked flag, which is true when constructed with no arguments.
 */
package com.galvidex.springhalo.utils

data class UIResult(val isChecked: Boolean = true)
