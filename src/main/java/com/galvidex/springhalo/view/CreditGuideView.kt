/*
 * Has a single callback telling the view that guides were synced, with no data attached.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.mvp.BaseView

interface CreditGuideView : BaseView {

    fun onSyncGuidesSuccess()

}
