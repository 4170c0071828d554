/*
 * Reports whether saving the stage succeeded or failed.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.mvp.BaseView

interface MainView : BaseView {
    fun saveStageSuccess()
    fun saveStageFail()
}
