/*
 * Declares the loading and error callbacks that each MvpView-based screen implements.
 */
package com.galvidex.springhalo.mvp

import com.hannesdorfmann.mosby3.mvp.MvpView

interface BaseView : MvpView {
    fun showLoading()

    fun hideLoading()

    fun showError(e: Throwable)

}
