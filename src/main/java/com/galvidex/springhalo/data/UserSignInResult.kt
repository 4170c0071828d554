/*
 * Holds the points and result code from a sign-in, both defaulting to zero.
 */
package com.galvidex.springhalo.data

data class UserSignInResult(
        var points: Int = 0,
        var result: Int = 0
)
