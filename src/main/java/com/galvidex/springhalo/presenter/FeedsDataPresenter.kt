/*
 * Loads a category's feed list for a FeedsView, pages through it with an offset taken from each
 * response, and caches refresh results in Prefs per category. getCachedData can show the stored
 * list before getFeedsData returns. A refresh replaces the view's list, while a load-more appends
 * to it.
 */
package com.galvidex.springhalo.presenter

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.galvidex.springhalo.data.Feeds
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.FeedsView
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FeedsDataPresenter(private val mView: FeedsView) {

    /**
     * Sent with every getFeeds call and replaced by the offset of each response, whether refresh
     * or load-more. A single value is held per presenter, not per category.
     */
    private var offset = 0

    /**
     * Builds the ten local strings "#tag 0" to "#tag 9" without any request and passes them to
     * updateTopic.
     */
    fun fetchTopic() {
        val testTopics = mutableListOf<String>()
        for (index in 0 until 10) {
            testTopics.add("#tag $index")
        }
        mView.updateTopic(testTopics)
    }

    fun getCachedData(cate: String) {
        // The key is the prefix joined directly to the category, e.g. category "12" gives
        // "home_feed_list12", so each category has its own cache entry.
        val cachedData = Prefs.getString(KEY_HOME_FEED_LIST_PREFIX + cate, "")
        if (cachedData.isNotEmpty()) {
            try {
                val feeds = GsonUtils.fromJson(cachedData, Feeds::class.java)
                // The true flag marks cached data; results from the network pass false.
                mView.updateUI(feeds, true)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * By default a call requests 20 items with an empty documentId, and isLoadMore chooses the
     * "loadmore" or "refresh" load type.
     */
    fun getFeedsData(categoryId: String, isLoadMore: Boolean = false, size: Int = 20, documentId: String = "") {
        val loadType = if (isLoadMore) "loadmore" else "refresh"
        NetworkManager.request.getFeeds(categoryId, offset, size, documentId, loadType)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Feeds> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                        mView.hideLoading()
                    }

                    override fun onComplete() {
                        mView.hideLoading()
                    }

                    override fun onNext(t: Feeds) {
                        offset = t.offset
                        if (isLoadMore) {
                            mView.addMoreData(t)
                        } else {
                            // Empty refresh results are not cached, so an earlier non-empty list
                            // stays in Prefs, but the view still receives the empty result.
                            if (t.feeds.isNotEmpty()) {
                                setCachedData(categoryId, t)
                            }
                            mView.updateUI(t, false)
                        }
                    }
                })
    }

    fun setCachedData(cate: String, t: Feeds) {
        Prefs.putString(KEY_HOME_FEED_LIST_PREFIX + cate, Gson().toJson(t))
    }


    companion object {
        const val KEY_HOME_FEED_LIST_PREFIX = "home_feed_list"
    }
}
