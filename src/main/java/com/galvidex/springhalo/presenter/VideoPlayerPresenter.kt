/*
 * Fetches lists of videos for the player and appends further pages. `getVideoListData` makes the
 * first request and stores the server's offset. `loadMoreVideo` then sends that stored offset with
 * the fixed action "loadmore", so the first call must succeed before load-more returns the next
 * page. Both methods put `documentId` into an extra parameter map only when it is non-empty, and
 * both report errors to the view.
 */
package com.galvidex.springhalo.presenter

import android.text.TextUtils
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.data.Videos
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.VideoPlayView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VideoPlayerPresenter(val mView: VideoPlayView) : MvpBasePresenter<VideoPlayView>(){
    /**
     * Holds the offset from the most recent successful response. It starts at 0 and is overwritten
     * by both the first load and each load-more.
     */
    private var offset= 0

    /**
     * `action` is passed as the request's exp_id and defaults to "initial". The result replaces
     * the view's list through onRefreshVideoData.
     */
    fun getVideoListData(id: String,action: String = "initial",userId: String = "",list:Int = 0,routineId: String = "",
                         documentId: String = ""){
        // When `documentId` is empty, the map stays empty, so the key is left out of the request
        // rather than sent blank.
        val dateMap= HashMap<String, String>().apply {
            if(!TextUtils.isEmpty(documentId)){
                this["documentId"]=documentId
            }
        }
        NetworkManager.getRequest()
                .getVideoExpList(id,exp_id = action,documentId = userId,tab = list,routineId = routineId,params = dateMap)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Videos> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(response: Videos) {
                        // A later first load resets the paging position to whatever offset this
                        // response carries.
                        offset = response.offset
                        mView.onRefreshVideoData(response.videos)
                    }
                })
    }

    /**
     * The page is requested from the stored offset, and the results are appended through
     * onLoadMoreVideo.
     */
    fun loadMoreVideo(id: String,userId: String = "",list:Int = 0,routineId: String = "", documentId: String = ""){
        val dataMap= HashMap<String, String>().apply {
            if(!TextUtils.isEmpty(documentId)){
                this["documentId"]=documentId
            }
        }
        NetworkManager.getRequest()
                .getVideoExpList(id,offset,exp_id = "loadmore",documentId = userId,tab = list,routineId = routineId,params = dataMap)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Videos> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        mView.showError(e)
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(response: Videos) {
                        // Each page moves the offset forward for the next load-more. After an
                        // error the old offset is kept, so a retry repeats the same page.
                        offset = response.offset
                        mView.onLoadMoreVideo(response.videos)
                    }
                })
    }

}
