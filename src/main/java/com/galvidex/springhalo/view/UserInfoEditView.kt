/*
 * Has a single callback telling the view that a user info submit succeeded.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.mvp.BaseView

interface UserInfoEditView : BaseView {

    fun onUserInfoSubmitSuccess()

}
