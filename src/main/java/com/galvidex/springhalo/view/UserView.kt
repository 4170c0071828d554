/*
 * Shows a loaded User, or signals that loading the user failed.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.mvp.BaseView

interface UserView : BaseView {
    fun showUser(user: User)
    fun loadUserError()
}
