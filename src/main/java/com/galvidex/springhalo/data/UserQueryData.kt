/*
 * Holds one page of users together with the size and offset that page used; all three fields are
 * mutable.
 */
package com.galvidex.springhalo.data

data class UserQueryData(
        var size: Int,
        var offset: Int,
        var user: List<User>
)
