/*
 * Adds quest list delivery to the sign-in callbacks inherited from SignInStatusView.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.QuestResultData
import com.galvidex.springhalo.mvp.BaseView

interface QuestBoardView : BaseView, SignInStatusView {

    fun onSyncQuestList(questResult: QuestResultData)


}
