/*
 * Returns each input fraction unchanged, which gives linear timing; IDENTITY is one shared
 * instance.
 */
package com.galvidex.springhalo.utils

import android.animation.TimeInterpolator

class IdentityInterpolator :
    TimeInterpolator {
    override fun getInterpolation(input: Float): Float =
        input

    companion object {
        val IDENTITY = IdentityInterpolator()
    }
}
