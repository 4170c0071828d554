/*
 * Delivers the sync results for the experience view: trending searches, category data, stage
 * content, user points and routine entrance data. Each success callback carries the data it
 * loaded. Only the routine entrance load has a matching failure callback.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.Routines
import com.galvidex.springhalo.data.SearchTrendingResult
import com.galvidex.springhalo.data.StageInfo
import com.galvidex.springhalo.data.UserPointsResult
import com.galvidex.springhalo.mvp.BaseView

interface ExperienceView : BaseView {
    fun onSyncTrendingSearchSuccess(trendingResult: SearchTrendingResult)
    fun onSyncCategoryDataSuccess(cate: Category)
    fun onSyncStageContentSuccess(stageInfo: StageInfo)
    fun onSyncUserScoreInfoSuccess(scoreInfo: UserPointsResult)
    //返回routine入口信息
    fun onSyncRoutineEntranceDataSuccess(routines: Routines)
    fun onSyncRoutineEntranceDataFailed()
}
