/*
 * Reports login results and account binding results, delivers the category data, and asks the view
 * to show an alert dialog.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.mvp.BaseView

interface LoginView : BaseView {
    fun loggedIn(user: User)
    fun loginFailed()
    fun updateCategory(data: AllCategory)
    fun bindSuccess()
    fun bindFail()
    fun loginSuccess()
    fun showAlertDialog()
    /**
     * checkInfo defaults to null, so a call can pass only the completeness flag.
     */
    fun onCheckUserProfileComplete(isComplete: Boolean, checkInfo: UserCompletionInfo? = null)
}
