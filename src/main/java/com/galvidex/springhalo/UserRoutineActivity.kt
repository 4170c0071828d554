/*
 * Shows one routine's result screen as a single list: a UserRoutine header at index 0, followed by
 * feed entries appended page by page. initView builds the adapter over routineItems, and initData
 * triggers loadRoutineData. On success, fetchRoutineDataSuccess resets the list to the header and
 * asks the presenter for achievement info, and fetchRoutineUserListSuccess appends pages.
 * Scrolling to the end requests the next page, guarded by isLoadingMore until hideLoading clears
 * it. EventBus subscriptions, registered in initView and unregistered in onDestroy, drive upload
 * snackbars, reloads, calendar refreshes and item deletion.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.adapter.RoutineFeedsAdapter
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.data.Calendar
import com.galvidex.springhalo.data.IRoutineType
import com.galvidex.springhalo.data.RoutineEvent
import com.galvidex.springhalo.data.RoutineFeeds
import com.galvidex.springhalo.data.UserRoutine
import com.galvidex.springhalo.eventlistener.CalendarChangeEvent
import com.galvidex.springhalo.eventlistener.DeleteEvent
import com.galvidex.springhalo.eventlistener.RefreshState
import com.galvidex.springhalo.eventlistener.UploadExp
import com.galvidex.springhalo.eventlistener.UploadExpFail
import com.galvidex.springhalo.eventlistener.UserPrepareRoutineEvent
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.fragment.PublishInfoFragment
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.UserRoutinePresenter
import com.galvidex.springhalo.queue.ControlId
import com.galvidex.springhalo.queue.ControlType
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.UserRoutineView
import kotlinx.android.synthetic.main.user_routine_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserRoutineActivity : BaseActivity<UserRoutineView, UserRoutinePresenter>(), UserRoutineView {
    /**
     * Stays null until the first fetchRoutineDataSuccess; showError uses that null to choose
     * between a full-screen error cover and a toast.
     */
    var mRoutineData: UserRoutine? = null
    private lateinit var userRoutinePresenter: UserRoutinePresenter
    private lateinit var mRoutineId: String
    private lateinit var mFeedAdapter: RoutineFeedsAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Shared with RoutineFeedsAdapter, so every change here must be followed by the matching
     * notify call; index 0 is expected to hold the UserRoutine header.
     */
    private val routineItems = mutableListOf<IRoutineType>()
    /**
     * Set by the scroll listener before a page request and cleared in hideLoading, so only one
     * next-page request is in flight at a time.
     */
    private var isLoadingMore = false
    /**
     * Remembered from the in-progress event so the later success or failure snackbar can show the
     * same picture.
     */
    private var uploadCover : String? = null

   companion object {
       fun showActivity(context: Context, routineId: String) {
           val intent = Intent(context, UserRoutineActivity::class.java)
           // The "routine_id" key must match the one read in initView, which fails if the extra is
           // missing.
           intent.putExtra("routine_id", routineId)
           ActivityUtils.startActivity(intent)
       }
   }

    /**加载数据**/
    private fun loadRoutineData(){
        // Shows the spinner for both pull-to-refresh and programmatic reloads; hideLoading turns
        // it off again.
        swipe_refresh_layout.isRefreshing = true
        userRoutinePresenter.getUserRoutineInfo(mRoutineId)
        mFeedAdapter.setRefreshingState(RefreshState.REFRESHING)
    }

    private fun setupTitleBar() {
        actionBar?.hide()
        // Uses "-" as the count until fetchRoutineDataSuccess fills in the real total.
        app_title_bar.titleTv.text = StringUtils.getString(R.string.routine_result_title, "-")
        app_title_bar.showMenu(false)
        app_title_bar.setActionBarListener(object : AppTitleBar.ActionBarListener{
            override fun onBackClick(v: View) {
               finish()
            }

            override fun onMenuClick(v: View) {
            }

            override fun onHolderClick(v: View) {
                //do nothing
            }
        })
        // Makes the status bar transparent and lets ImmersionBar adjust app_title_bar so it is not
        // drawn under the status bar.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .titleBar(app_title_bar)
                .init()
    }

    // calendar
    override fun fetchRoutineCalendarSuccess(t: Calendar, requestDate: String) {
        // Requires the header to be loaded already: the cast fails if index 0 is not a
        // UserRoutine. Only the header object is updated, and only position 0 is rebound.
        routineItems[0] = (routineItems[0] as UserRoutine).apply {
            this.calendar = t
            this.currentMonth = requestDate
        }
        mFeedAdapter.notifyItemChanged(0)
    }

    //1)获取routine 信息
    override fun fetchRoutineDataSuccess(t: UserRoutine) {
        empty_cover_v.dismiss()
        mRoutineData = t
        app_title_bar.titleTv.text = StringUtils.getString(R.string.routine_result_title, t.totalNum.toString())
        // A refresh drops all previously loaded feed pages; the list is rebuilt from the header
        // onward, so notifyDataSetChanged is used rather than range updates.
        routineItems.clear()
        routineItems.add(t)
        mFeedAdapter.setRefreshingState(RefreshState.LOADING_MORE_COMPLETE)
        mFeedAdapter.notifyDataSetChanged()
        // Called without the load-more flag, unlike the scroll listener's call, so a reload starts
        // the feed again after the header.
        userRoutinePresenter.getRoutineAchievementInfo(mRoutineId)
    }

    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.MAIN)
    fun onUploadSuccess  (result: UploadingEXP)   {
        // removeStickyEvent returns true only for the subscriber that actually removed the stored
        // event, so the in-progress snackbar is shown once even if several receivers get it.
        if (EventBus.getDefault().removeStickyEvent(result)){
            // -2: shown until dismissed
            this.showSnackBarWithCustomPic(result.cover, getString(R.string.publish_hint_in_progress), -2)
        }
        uploadCover = result.cover
    }

    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.MAIN)
    fun getUploadResult(data: UploadExp){
        if (EventBus.getDefault().removeStickyEvent(data)){
            this.hideSnackBar()
            // Replaces the in-progress snackbar, which was shown until dismissed, with the success
            // message and the remembered cover.
            this.showSnackBarWithCustomPic(uploadCover, getString(R.string.publish_hint_upload_success), -1)
        }
    }

    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.MAIN)
    fun uploadExpFail(data: UploadExpFail){
        if (EventBus.getDefault().removeStickyEvent(data)) {
            this.hideSnackBar()
            this.showSnackBarWithCustomPic(uploadCover, getString(R.string.publish_hint_upload_error), -1)
        }
    }

    /**
     * Non-sticky, so it reacts only to UploadExp events posted while this activity is registered,
     * and reloads so the new upload can appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadRoutineFinished(data: UploadExp){
        loadRoutineData()
    }

    override fun fetchRoutineUserListSuccess(t: RoutineFeeds, noMoreData: Boolean) {
       if (t.routineList.isNotEmpty()){
           // For example, with the header plus 10 entries, startPos is 11, and a 10-item page is
           // announced as inserted at positions 11 to 20.
           val startPos = routineItems.size
           routineItems.addAll(t.routineList)
           if (noMoreData){
               mFeedAdapter.setRefreshingState(RefreshState.NO_MORE_DATA)
           }
           mFeedAdapter.notifyItemRangeInserted(startPos, t.routineList.size)
       } else {
           //no more data
           mFeedAdapter.setRefreshingState(RefreshState.NO_MORE_DATA)
       }
        // Also clears isLoadingMore, which allows the next scroll-triggered request.
        hideLoading()
    }

    override fun fetchRoutineUserListFailed(t: Any) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showPublish(data: UserPrepareRoutineEvent) {
        PublishInfoFragment.newInstance(false).setOnMenuClickListener(object : PublishInfoFragment.OnMenuClickListener {
            override fun onTakeVideo() {
                // Does nothing until routine data has loaded; otherwise it stores this routine's
                // id and title through ContentHelper.
                mRoutineData?.apply { ContentHelper.saveRoutineData(RoutineEvent(mRoutineId, this.title)) }
            }

            override fun onImportVideo() {
                mRoutineData?.apply { ContentHelper.saveRoutineData(RoutineEvent(mRoutineId, this.title)) }
            }

            override fun onChoosePicture() {
            }

            override fun onClose() {
            }

        }).show(supportFragmentManager, "tag_publish")
        // Records a click on the join button with the routine's tracker, which may be null before
        // the data loads.
        FireLog.recordEvent(
            mRoutineId, ItemType.ROUTINE.value, LogChannel.ROUTINE_MY_RESULT.value,
            mRoutineData?.tracker, ControlId.BTN_ROUTINE_RESULT_JOIN.value,
            ControlType.BUTTON.value, null, null, null, LogAction.CLK_CONTROL,
        )
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
       // Safe-call because this can run when the synthetic view lookup returns null.
       swipe_refresh_layout?.let { it.isRefreshing = false }
       isLoadingMore = false
    }

    override fun onDisconnected() {
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
    }

    override fun showError(e: Throwable) {
        dismissLoadingDialog()
        hideLoading()
        // Before any data has loaded, API and network errors replace the screen with a retry cover
        // that calls loadRoutineData again. Once data exists, errors only show a toast and the
        // loaded list stays visible.
        if (null == mRoutineData){
            when (e) {
               is ApiException -> {
                   empty_cover_v.setCoverType(EmptyType.SERVER_ERROR, true).setOnRetryListener {
                       this.loadRoutineData()
                   }.show()
               }
               is NetWorkException -> {
                   empty_cover_v.setCoverType(EmptyType.NO_NET, true).setOnRetryListener {
                       this.loadRoutineData()
                   }.show()
               }
               else -> {
                   // Errors that are neither API nor network errors show their message only if
                   // they have one.
                   e.message?.let { errMsg -> ToastUtils.showShort(errMsg) }
               }
           }
       } else {
           when (e) {
               is ApiException -> {
                   ToastUtils.showShort(e.displayMessage)
               }
               is NetWorkException -> {
                   ToastUtils.showShort(StringUtils.getString(R.string.no_network_toast))
               }
               else -> {
                   Utils.showToastIfNotEmpty(e.message)
               }
           }
       }
    }

    override fun initData() {
        setupTitleBar()
        // onChanged fires only for notifyDataSetChanged, not for the range and item notifications
        // used elsewhere.
        mFeedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver(){
            override fun onChanged() {
                super.onChanged()
                if (routineItems.isEmpty()){
                    //empty view
                    LogUtils.i("没数据")
                }
            }
        })
        swipe_refresh_layout.setColorSchemeResources(R.color.colorAccent)
        swipe_refresh_layout.setOnRefreshListener {
            loadRoutineData()
        }
        // Initial load; this needs mFeedAdapter, which is assigned only in initView, so initView
        // must run first.
        loadRoutineData()
    }

    override fun createView(): Int {
        return R.layout.user_routine_layout
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        mRoutineId = intent.getStringExtra("routine_id")!!
        mFeedAdapter = RoutineFeedsAdapter(supportFragmentManager, routineItems,
            mRoutineId.toInt(), VideoListType.ROUTINE_RESULT.value)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        data_rv.layoutManager = mLayoutManager
        data_rv.adapter = mFeedAdapter
        // A zero change duration rebinds changed items, such as the calendar header, without a
        // cross-fade animation.
        data_rv.itemAnimator?.changeDuration = 0
        data_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Triggers when the last item is visible. For example, with 21 items, it triggers
                // at visible position 20, and the flag blocks repeats until hideLoading runs.
                if (mLayoutManager.findLastVisibleItemPosition() == routineItems.size -1){
                    if (!isLoadingMore){
                        isLoadingMore = true
                        userRoutinePresenter.getRoutineAchievementInfo(mRoutineId, true)
                    }
                }

            }
        })

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestUpdateCalendar(data: CalendarChangeEvent){
         // The reply arrives in fetchRoutineCalendarSuccess, which updates only the header.
         presenter.getRoutineCalendar(data.routineId, data.date)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteEvent(event: DeleteEvent){
        // Ignores positions past the end of the list, for example a delete event for an entry that
        // was cleared by a refresh.
        if (routineItems.isNotEmpty() && routineItems.size > event.position){
            routineItems.removeAt(event.position)
            mFeedAdapter.notifyItemRemoved(event.position)
        }
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView, so no subscriber methods run after the activity
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): UserRoutinePresenter {
        // Keeps its own reference to the presenter so it can call the presenter directly.
        // onRequestUpdateCalendar uses the base class's presenter instead.
        this.userRoutinePresenter  = UserRoutinePresenter(this)
        return userRoutinePresenter
    }
}
