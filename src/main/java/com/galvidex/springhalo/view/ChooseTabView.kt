/*
 * Receives the full category set to show, and whether a send succeeded as a single Boolean.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.mvp.BaseView

interface ChooseTabView : BaseView {
    fun updateCategory(category: AllCategory)
    fun sendSuccess(isSuccess: Boolean)
}
