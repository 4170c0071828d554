/*
 * Reports the outcome of changing the user: the new User on success, nothing on failure.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.mvp.BaseView

interface ChangeUserInfoView : BaseView {
    fun changeUserSuccess(user: User)
    fun changeUserFailed()
}
