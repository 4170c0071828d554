/*
 * Loads four kinds of a user's routine lists (bookmarked, liked, top-selected and subscribed) and
 * hands each page to the view, one request per call. All four methods share the cursor fields
 * `offset`, `documentId` and `page`. A call with `loadMore` false clears the cursor, and each
 * response moves it forward, so a refresh must come before any load-more. Each response also
 * updates per-label and total counts on the global EventBus, and it ends the view's loading state
 * on completion or error.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.UserCenterExpTab
import com.galvidex.springhalo.data.UserSubFeeds
import com.galvidex.springhalo.data.UserSubRoutineGroup
import com.galvidex.springhalo.eventlistener.UserSubTabNumberEvent
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.view.UserSubRoutineView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * `mView` is a constructor argument, separate from the view that Mosby attaches, and every call on
 * it is null-safe, so a presenter built without a view still runs requests and posts events but
 * shows nothing.
 */
class UserSubRoutinePresenter(val mView: UserSubRoutineView? = null) : MvpBasePresenter<UserSubRoutineView>(){
    /**
     * The offset the server returned with the last page that had labels, sent back on the next
     * load-more request.
     */
    private var offset=0
    var page=0
    /**
     * The id of the last feed in the selected label from the last page, sent as the paging cursor
     * next to `offset`.
     */
    private var documentId=""
    /**
     * `labelId` picks which label's feeds move the cursor, and its default 0 only matches a label
     * whose id is 0.
     */
    fun getFavouriteData(labelId:Int=0,loadMore: Boolean=false, pageSize:Int=20) {
        // A fresh load must not carry the cursor from earlier calls, because all four fetch
        // methods share these fields.
        if(!loadMore){
            offset=0
            documentId=""
            page=0
        }
       // The request runs with the current cursor values, so a load-more made before any response
       // has arrived sends offset 0 and an empty documentId.
       val subscriber= NetworkManager.getRequest()
                .getUserSubBookmarkedFeeds(labelId,documentId,offset,pageSize)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
       subscriber.subscribe(object : Observer<UserSubFeeds> {
           override fun onSubscribe(d: Disposable) {
           }

           // Under the Observer contract, onComplete does not follow onError, so the loading state
           // is also cleared here.
           override fun onError(e: Throwable) {
               mView?.showError(e)
               mView?.hideLoading()
           }

           override fun onComplete() {
               mView?.hideLoading()
           }

           // The cursor moves only when the page has at least one label, so an empty page leaves
           // `offset` and `documentId` as they were.
           override fun onNext(response: UserSubFeeds) {
               if(response.routineTab.labels.isNotEmpty()){
                   offset = response.offset
                   // `find` takes the first label whose id equals `labelId`, so if ids repeat, the
                   // later entries are ignored.
                   val label=response.routineTab.labels.find { item->
                       item.id== labelId
                   }
                   // If no label matches, `offset` still advances but `documentId` keeps its old
                   // value, and no per-label count is posted.
                   if(label!=null){
                       if(label.feeds.isNotEmpty()){
                           documentId=label.feeds.last().id
                       }
                       EventBus.getDefault().post(UserSubTabNumberEvent(
                               UserCenterExpTab.USER_FAV_ROUTINE_TAB,
                               label.title,
                               label.num,
                               label.id))
                   }
               }
               // The total count is posted for every response, even one with no labels.
               EventBus.getDefault().post(UserSubTabNumberEvent(
                       UserCenterExpTab.USER_FAV_ROUTINE_TAB,
                       number = response.routineTab.num))

               // The end flag passed to the view compares the number of labels against `pageSize`.
               // For example, 3 labels with a pageSize of 20 gives true.
               mView?.fetchRoutineDataLabelListSuccess(response.routineTab.labels,loadMore,response.routineTab.labels.size<pageSize)
           }
       })
    }
    /**
     * Follows the same flow as getFavouriteData against the liked-feeds request, and the total
     * count is posted under the liked tab.
     */
    fun getUserLikeData(labelId:Int=0,loadMore: Boolean=false,pageSize:Int=20) {
        if(!loadMore){
            offset=0
            documentId=""
            page=0
        }
        NetworkManager.getRequest()
                .getUserSubBookLikedFeeds(labelId,documentId,offset,pageSize)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<UserSubFeeds> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // Errors are shown and loading is hidden, and the shared cursor is left
                    // unchanged, so a retry with loadMore true repeats the same page.
                    override fun onError(e: Throwable) {
                        mView?.showError(e)
                        mView?.hideLoading()
                    }

                    override fun onComplete() {
                        mView?.hideLoading()
                    }
                    override fun onNext(response: UserSubFeeds) {
                        if(response.routineTab.labels.isNotEmpty()){
                            offset = response.offset
                            val label=response.routineTab.labels.find { item->
                                item.id== labelId
                            }
                            if(label!=null){
                                if(label.feeds.isNotEmpty()){
                                    documentId=label.feeds.last().id
                                }
                                EventBus.getDefault().post(UserSubTabNumberEvent(
                                        UserCenterExpTab.USER_FAV_ROUTINE_TAB,
                                        label.title,
                                        label.num,
                                        label.id))
                            }
                        }
                        EventBus.getDefault().post(UserSubTabNumberEvent(
                                UserCenterExpTab.USER_LIKED_ROUTINE_TAB,
                                number = response.routineTab.num))

                        mView?.fetchRoutineDataLabelListSuccess(response.routineTab.labels,loadMore,response.routineTab.labels.size<pageSize)
                    }
                })
    }
    /**
     * Follows the same flow as getFavouriteData against the top-selected request, and the total
     * count is posted under the recommend tab.
     */
    fun getUserSelectedTopData(labelId:Int=0,loadMore: Boolean=false,pageSize:Int=20) {
        if(!loadMore){
            offset=0
            documentId=""
            page=0
        }
        NetworkManager.getRequest()
                .getUserSubTopSelectedFeeds(labelId,documentId,offset,pageSize)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<UserSubFeeds> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        mView?.showError(e)
                        mView?.hideLoading()
                    }

                    override fun onComplete() {
                        mView?.hideLoading()
                    }
                    override fun onNext(response: UserSubFeeds) {
                        if(response.routineTab.labels.isNotEmpty()){
                            offset = response.offset
                            val label=response.routineTab.labels.find { item->
                                item.id== labelId
                            }
                            if(label!=null){
                                if(label.feeds.isNotEmpty()){
                                    documentId=label.feeds.last().id
                                }
                                EventBus.getDefault().post(UserSubTabNumberEvent(
                                        UserCenterExpTab.USER_FAV_ROUTINE_TAB,
                                        label.title,
                                        label.num,
                                        label.id))
                            }
                        }
                        // Only this total-count event carries the recommend tab, and it has no
                        // title or label id.
                        EventBus.getDefault().post(UserSubTabNumberEvent(
                                UserCenterExpTab.USER_RECOMMEND_ROUTINE_TAB,
                                number = response.routineTab.num))

                        mView?.fetchRoutineDataLabelListSuccess(response.routineTab.labels,loadMore,response.routineTab.labels.size<pageSize)
                    }
                })
    }
    /**
     * Pages through the user's subscribed routines. Here the response is a list of routines rather
     * than a tab of labels, and the feeds of a routine may be null.
     */
    fun getUserSubRoutineData(labelId:Int=0,loadMore:Boolean=false,pageSize:Int=20) {
        if(!loadMore){
            offset=0
            documentId=""
            page=0
        }
        NetworkManager.getRequest()
                .getUserSubRoutine(labelId,documentId,offset,pageSize)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<UserSubRoutineGroup> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        mView?.showError(e)
                        mView?.hideLoading()
                    }

                    override fun onComplete() {
                        mView?.hideLoading()
                    }

                    // For the end flag, the elvis operator binds tighter than `<`. A missing label
                    // or null feeds count as 0 feeds, so with a pageSize of 20 the flag is true,
                    // while 20 returned feeds give false.
                    override fun onNext(response: UserSubRoutineGroup) {
                        if(response.routines.isNotEmpty()){
                            offset=response.offset
                            val label=response.routines.find { item->
                                item.id== labelId
                            }
                            if(label!=null){
                                // `feeds` can be null here, unlike in the other three responses,
                                // so the cursor is left alone in that case.
                                val feeds=label.feeds
                                if(feeds!=null){
                                    if(feeds.isNotEmpty()){
                                        documentId = feeds.last().id
                                    }
                                }
                            }
                        }
                        // Every routine in the page posts its own title, count and id under the
                        // subscribed tab, not only the selected one.
                        response.routines.forEach {item->
                            EventBus.getDefault().post(UserSubTabNumberEvent(
                                    UserCenterExpTab.USER_SUB_ROUTINE_TAB,
                                    item.title,
                                    item.num,
                                    item.id))
                        }

                        // fewer feeds than a page in the selected label means there is nothing more to load
                        mView?.fetchRoutineDataLabelListSuccess(response.routines,loadMore,response.routines.find { item->
                            item.id== labelId
                        }?.feeds?.size?:0<pageSize)
                    }
                })
    }

}
