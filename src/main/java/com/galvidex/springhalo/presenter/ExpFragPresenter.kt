/*
 * Loads the home screen's data for an ExperienceView and hands each result to one of its
 * callbacks. Category and routine-entrance results are saved in Prefs as Gson JSON and can be
 * replayed from there, so calling a getCached method before its network twin shows stored data
 * first, and the network result then replaces it. Trending keywords, stage content and user points
 * are fetched but never stored. Every request passes through ResponseTransformer.handleResult and
 * the SchedulerProvider setup before reaching its observer.
 */
package com.galvidex.springhalo.presenter

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.Routines
import com.galvidex.springhalo.data.SearchTrendingResult
import com.galvidex.springhalo.data.StageInfo
import com.galvidex.springhalo.data.UserPointsResult
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.ExperienceView
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ExpFragPresenter(private var mView: ExperienceView) {
    /**
     * Replays the last category saved by saveCachedCategory; the empty default means nothing was
     * stored, and then the view gets no callback at all.
     */
    fun getCachedCategory() {
        val cachedCategoryStr = Prefs.getString(KEY_HOME_CATEGORY, "")
        if (cachedCategoryStr.isNotEmpty()) {
            try {
                // If the stored JSON cannot be parsed as a Category, the exception is caught and
                // logged, so a bad cache entry is skipped instead of crashing the screen.
                val category = Gson().fromJson(cachedCategoryStr, Category::class.java)
                mView.onSyncCategoryDataSuccess(category)
            } catch (e: Throwable) {
                LogUtils.e(e)
            }
        }
    }

    /**
     * Same replay as getCachedCategory, but for the routine entrance under KEY_HOME_ROUTINE; a
     * parse failure is logged and the view is not called.
     */
    fun getCachedRoutineEntrance() {
        val cachedRoutineStr = Prefs.getString(KEY_HOME_ROUTINE, "")
        if (cachedRoutineStr.isNotEmpty()) {
            try {
                val routine = Gson().fromJson(cachedRoutineStr, Routines::class.java)
                mView.onSyncRoutineEntranceDataSuccess(routine)
            } catch (e: Throwable) {
                LogUtils.e(e)
            }
        }
    }

    /**
     * The view's loading indicator is shown on subscribe and hidden in onComplete. An error goes
     * only to showError.
     */
    fun getCategory() {
        NetworkManager.request.getCategory()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Category> {
                    override fun onComplete() {
                        mView.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                        mView.showLoading()
                    }

                    override fun onNext(t: Category) {
                        // The cache is written before the view is notified, so a later
                        // getCachedCategory returns this same response.
                        saveCachedCategory(t)
                        mView.onSyncCategoryDataSuccess(t)
                    }
                })
    }

    /**
     * Follows the same flow as getCategory, but an error also calls
     * onSyncRoutineEntranceDataFailed, which gives the view a separate failure hook for this
     * section.
     */
    fun getRoutineEntranceData() {
        NetworkManager.request.getRoutineEntrance()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Routines> {
                    override fun onComplete() {
                        mView.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                        mView.onSyncRoutineEntranceDataFailed()
                    }

                    override fun onSubscribe(d: Disposable) {
                        mView.showLoading()
                    }

                    override fun onNext(t: Routines) {
                        // Overwrites the stored routine entrance, so the next cached read shows
                        // this response.
                        saveCachedRoutineEntrance(t)
                        mView.onSyncRoutineEntranceDataSuccess(t)
                    }
                })
    }

    /**
     * No loading indicator and no caching: only a result or an error reaches the view.
     */
    fun getSearchTrendingData() {
        NetworkManager.request.getUserSearchTrendingKeyWord()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<SearchTrendingResult> {
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: SearchTrendingResult) {
                        mView.onSyncTrendingSearchSuccess(t)
                    }
                })
    }

    /**
     * Same pattern as getSearchTrendingData: the stage content is passed straight to the view and
     * nothing is stored.
     */
    fun getStageContent() {
        NetworkManager.request.getStageContent()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<StageInfo> {
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: StageInfo) {
                        mView.onSyncStageContentSuccess(t)
                    }
                })
    }

    /**
     * Fetches user points with no loading state and no cache; the view receives either the result
     * or showError.
     */
    fun getUserScoreData() {
        NetworkManager.request.getUserPoints()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<UserPointsResult> {
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: UserPointsResult) {
                        mView.onSyncUserScoreInfoSuccess(t)
                    }
                })
    }

    /**
     * Each save replaces the previous entry under the same key, so only the latest category is
     * kept.
     */
    fun saveCachedCategory(t: Category) {
        Prefs.putString(KEY_HOME_CATEGORY, Gson().toJson(t))
    }

    fun saveCachedRoutineEntrance(t: Routines) {
        Prefs.putString(KEY_HOME_ROUTINE, Gson().toJson(t))
    }

    /**
     * Each key is shared by one save method and its matching getCached method; renaming one side
     * alone would break the replay.
     */
    companion object {
        const val KEY_HOME_ROUTINE = "home_routine"
        const val KEY_HOME_CATEGORY = "home_category"
    }
}
