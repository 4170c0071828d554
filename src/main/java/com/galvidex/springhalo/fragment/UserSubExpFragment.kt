/*
 * Shows one tab of a user's content page (recommended, video, rich text, liked, favourite or
 * activity items) as a two-column staggered grid with pull-to-refresh and load-more. The tab id
 * from the arguments decides which presenter call each refresh or load-more makes, and the
 * presenter answers through fetchDataSuccess or showError. Both answers update the shared feeds
 * list, finish the refresh layout and then re-add the locally saved draft. A data observer added
 * in initView redraws the empty cover after each full data change. EventBus events drive reloads
 * and draft updates between the onCreate registration and the onDestroy unregistration.
 */
package com.galvidex.springhalo.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.galvidex.springhalo.ExpType
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.TextEditActivity
import com.galvidex.springhalo.UserCenterExpTab
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.VideoTitleActivity
import com.galvidex.springhalo.adapter.FeedsAdapter
import com.galvidex.springhalo.customview.EmptyCoverView
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.data.Cover
import com.galvidex.springhalo.data.Draft
import com.galvidex.springhalo.data.Feed
import com.galvidex.springhalo.data.IFeedType
import com.galvidex.springhalo.data.RecommendHint
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.eventlistener.RefreshDraftEvent
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshType
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.presenter.UserSubExperiencePresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.GlideUtil
import com.galvidex.springhalo.utils.ItemClickSupport
import com.galvidex.springhalo.view.UserSubExpView
import com.maple.msdialog.AlertDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

class UserSubExpFragment : BaseFragment(), UserSubExpView, OnRefreshLoadMoreListener  {
    private var refreshLayout: RefreshLayout? = null

    private var tabId: String = ""
    private var userId: String = ""
    /**
     * Backing list handed to FeedsAdapter; every change made to it here is followed by a notify
     * call so the grid and the empty cover stay in step.
     */
    private val feeds = mutableListOf<IFeedType>()
    /**
     * Built only inside onCreate when arguments exist, so the fragment has to be created through
     * newInstance before initView touches it.
     */
    private lateinit var feedsAdapter: FeedsAdapter
    /**
     * Created with this fragment as its view, so results come back through fetchDataSuccess and
     * errors through showError.
     */
    private val presenter = UserSubExperiencePresenter(this)
    /**
     * Kept so onDestroyView can detach the same observer instance that initView attached.
     */
    private var emptyCoverObserver: RecyclerView.AdapterDataObserver? = null

    private var dataId: Int = -1
    private var expType: ExpType = ExpType.ALL

    /**
     * Runs from the adapter observer's onChanged, so only notifyDataSetChanged updates it, not
     * notifyItemInserted. An empty list shows a tab-specific cover; a tab id not listed below
     * leaves the cover as it was.
     */
    private fun updateEmptyCover() {
        val coverView = requireView().findViewById<EmptyCoverView>(R.id.user_sub_exp_empty_v)
        val tabId = this.tabId
        if (feeds.isEmpty()) {
            // Video and rich text tabs share the no-content cover and pass userId along; the
            // favourite and activity covers below are set without it.
            if (tabId == UserCenterExpTab.USER_VIDEO_EXP_TAB.value || tabId == UserCenterExpTab.USER_RICH_TEXT_EXP_TAB.value) {
                requireView().findViewById<EmptyCoverView>(R.id.user_sub_exp_empty_v).apply {
                    setCoverType(EmptyType.NO_EXP_DATA, true, userId)
                    show()
                }
            } else if (tabId == UserCenterExpTab.USER_LIKED_EXP_TAB.value) {
                requireView().findViewById<EmptyCoverView>(R.id.user_sub_exp_empty_v).apply {
                    setCoverType(EmptyType.NO_LIKED_DATA, true, userId)
                    show()
                }
            } else if (tabId == UserCenterExpTab.USER_FAV_EXP_TAB.value) {
                requireView().findViewById<EmptyCoverView>(R.id.user_sub_exp_empty_v).apply {
                    setCoverType(EmptyType.NO_FAV_DATA, true)
                    show()
                }
            } else if (tabId == UserCenterExpTab.USER_SUB_ACTIVITY_TAB.value) {
                requireView().findViewById<EmptyCoverView>(R.id.user_sub_exp_empty_v).apply {
                    setCoverType(EmptyType.NO_ACTIVITY_DATA, true)
                    show()
                }
            }
        } else {
            // Example: a recommend refresh that returns no feeds leaves feeds as [RecommendHint],
            // so size is 1 and the no-content cover is shown.
            if (UserCenterExpTab.USER_RECOMMEND_EXP_TAB.value == this.tabId) {
                // The recommend tab always holds the hint item, so one item means no real data
                when (feeds.size) {
                    1 -> {
                        coverView.setCoverType(EmptyType.NO_EXP_DATA, true, userId)
                        coverView.show()
                    }
                    else -> {
                        coverView.dismiss()
                    }
                }
            } else {
                coverView.dismiss()
            }
        }
    }

    /**
     * Maps the tab id to a first-page presenter request; 1 and 2 match the video and rich text
     * feed types used in the click handler. Unknown tab ids request nothing.
     */
    private fun reloadTabData() {
        val tabId = this.tabId
        if (tabId == UserCenterExpTab.USER_RECOMMEND_EXP_TAB.value) {
            presenter.getUserSelectedTopData()
        } else if (tabId == UserCenterExpTab.USER_VIDEO_EXP_TAB.value) {
            presenter.getExperienceData(1)
        } else if (tabId == UserCenterExpTab.USER_RICH_TEXT_EXP_TAB.value) {
            presenter.getExperienceData(2)
        } else if (tabId == UserCenterExpTab.USER_LIKED_EXP_TAB.value) {
            presenter.getUserLikeData()
        } else if (tabId == UserCenterExpTab.USER_FAV_EXP_TAB.value) {
            presenter.getFavouriteData()
        } else if (tabId == UserCenterExpTab.USER_SUB_ACTIVITY_TAB.value) {
            presenter.getActivityData()
        }
    }

    /**
     * Same mapping as reloadTabData but with the load-more flag set, so fetchDataSuccess appends
     * instead of replacing.
     */
    private fun loadMoreTabData() {
        val tabId = this.tabId
        if (tabId == UserCenterExpTab.USER_RECOMMEND_EXP_TAB.value) {
            presenter.getUserSelectedTopData(true)
        } else if (tabId == UserCenterExpTab.USER_VIDEO_EXP_TAB.value) {
            presenter.getExperienceData(1, true)
        } else if (tabId == UserCenterExpTab.USER_RICH_TEXT_EXP_TAB.value) {
            presenter.getExperienceData(2, true)
        } else if (tabId == UserCenterExpTab.USER_LIKED_EXP_TAB.value) {
            presenter.getUserLikeData(true)
        } else if (tabId == UserCenterExpTab.USER_FAV_EXP_TAB.value) {
            presenter.getFavouriteData(true)
        } else if (tabId == UserCenterExpTab.USER_SUB_ACTIVITY_TAB.value) {
            presenter.getActivityData(true)
        }
    }

    /**
     * Compares the enum constant returned by UserCenterExpTab.creator by identity; the result
     * selects adapter mode 1 for the recommend tab and 0 for every other tab.
     */
    private fun isRecommendTab(): Boolean {
        return UserCenterExpTab.creator(tabId) === UserCenterExpTab.USER_RECOMMEND_EXP_TAB
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing keys fall back to empty strings, which match no tab and so leave the
            // fragment without data requests.
            tabId = it.getString("tab_id","")
            userId = it.getString("user_id","")
            val expTypes = it.getSerializable("exp_type")
            if (expTypes != null) {
                expType=expTypes as ExpType
            }
            dataId = it.getInt("key_data_id", -1)
            feedsAdapter = FeedsAdapter(feeds, if (isRecommendTab()) 1 else 0,
                false, false, UserCenterExpTab.creator(tabId)
            )
            // Runs only when arguments exist, together with the adapter setup above.
            setUserTag(userId)
        }
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // destroyed and recreated.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshDraftEvent(event: RefreshDraftEvent) {
        handleDraft(event.draft)
    }

    private fun setupRecyclerLayout() {
        // Only the six known tabs get a layout manager and the adapter; any other tab id leaves
        // the RecyclerView empty.
        if (tabId == UserCenterExpTab.USER_RECOMMEND_EXP_TAB.value || tabId == UserCenterExpTab.USER_LIKED_EXP_TAB.value ||
            tabId == UserCenterExpTab.USER_VIDEO_EXP_TAB.value || tabId == UserCenterExpTab.USER_RICH_TEXT_EXP_TAB.value ||
            tabId == UserCenterExpTab.USER_SUB_ACTIVITY_TAB.value || tabId == UserCenterExpTab.USER_FAV_EXP_TAB.value) {
            val layoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
            requireView().findViewById<RecyclerView>(R.id.user_exp_rv).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.user_exp_rv).adapter = feedsAdapter
        }
    }

    /**
     * On refresh, the list is cleared and the hint is put first on the recommend tab before the
     * new page is appended; on load-more, the new page is just appended. noMoreData turns off
     * further load-more.
     */
    override fun fetchDataSuccess(feeds: List<Feed>,loadingMore:Boolean,noMoreData:Boolean) {
        if(loadingMore){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        } else {
            this.feeds.clear()
            if (tabId == UserCenterExpTab.USER_RECOMMEND_EXP_TAB.value )
                this.feeds.add(0, RecommendHint())
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(noMoreData)
        this.feeds.addAll(feeds)
        // Triggers the observer, so the empty cover is checked before the draft is put back at the
        // head.
        feedsAdapter.notifyDataSetChanged()
        // A refresh has just cleared the list, so the saved draft has to be inserted again.
        handleDraft()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun freshData(data: RefreshEvent) {
        when (data.type) {
            RefreshType.USER_TAB,RefreshType.ALL_TAB->{
                if(isVisible())
                refreshData()
            }
            else -> {
            }
        }
    }

    /**
     * Click and long-click handlers only act on Feed entries, so the recommend hint item does
     * nothing when tapped.
     */
    override fun initData() {
        ItemClickSupport.addTo(requireView().findViewById<RecyclerView>(R.id.user_exp_rv)).setOnItemClickListener(object :
            ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                if (feeds[position] is Feed) {
                    var type = ""
                    val itemData = feeds[position] as Feed
                    // Draft items reopen the matching editor with from_draft set and return early,
                    // so no click event is logged for them.
                    if(itemData.isDraft){
                        when(itemData.type) {
                            1->{
                                val intent = Intent(this@UserSubExpFragment.context, VideoTitleActivity::class.java)
                                intent.putExtra("from_draft",1)
                                context?.startActivity(intent)
                            }
                            2->{
                                val intent = Intent(this@UserSubExpFragment.context, TextEditActivity::class.java)
                                intent.putExtra("from_draft",1)
                                context?.startActivity(intent)
                            }
                        }
                        return
                    }
                    when (itemData.type) {
                        1 -> {
                            val intent = Intent(this@UserSubExpFragment.activity, VideoPlayerActivity::class.java)
                            intent.putExtra("id",itemData.id)
                            // list_type is 1, 2 or 3 for the video, liked and favourite tabs;
                            // other tabs send no list_type.
                            when (tabId) {
                                UserCenterExpTab.USER_VIDEO_EXP_TAB.value -> {
                                    intent.putExtra("list_type",1)
                                }
                                UserCenterExpTab.USER_LIKED_EXP_TAB.value -> {
                                    intent.putExtra("list_type",2)
                                }
                                UserCenterExpTab.USER_FAV_EXP_TAB.value -> {
                                    intent.putExtra("list_type",3)
                                }
                                else -> {
                                }
                            }
                            intent.putExtra("user_id_load",userId)
                            this@UserSubExpFragment.startActivity(intent)
                            type = ItemType.VIDEO.value
                        }
                        2 -> {
                            RichTextActivity.openActivity(requireContext(), itemData.id)
                            type = ItemType.RICH_TEXT.value
                        }
                    }
                    // Logged for every Feed tap; a type other than 1 or 2 keeps type as an empty
                    // string.
                    FireLog.recordEvent(itemData.id,type,itemData.channel,itemData.tracker,null,null,null,null,null,LogAction.CLK)
                }
            }
        }).setOnItemLongClickListener(object : ItemClickSupport.OnItemLongClickListener {
            override fun onItemLongClicked(recyclerView: RecyclerView, position: Int, v: View): Boolean {
                if (feeds[position] is Feed) {
                    val itemData = feeds[position] as Feed
                    // Only draft items get the delete dialog, but the method returns true for
                    // every row, so the long press is always consumed.
                    if(itemData.isDraft){
                        AlertDialog(context)
                            .setTitle("确认删除?")
                            .setLeftButton(
                                "不删除", context!!.getColor(R.color.grey_cancel), 17, false, null
                            )
                            .setRightButton("删除",context!!.getColor(R.color.colorAccent),17,true,object :
                                View.OnClickListener {
                                override fun onClick(clickedView: View?) {
                                    if(itemData.isDraft){
                                        // Clears the saved draft and then removes the row at the
                                        // position captured when the dialog opened.
                                        ContentHelper.clearDraft()
                                    }
                                    feeds.removeAt(position)
                                    feedsAdapter.notifyDataSetChanged()
                                }
                            })
                            .show()
                    }
                }
                return true
            }
        })
    }

    /**
     * Wires refresh callbacks, attaches the empty-cover observer, sets up the grid and starts the
     * first load; the observer has to be attached before reloadTabData so that the first result
     * updates the cover.
     */
    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(ClassicsFooter(requireContext()))
        val observer = object: RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                updateEmptyCover()
            }
        }
        emptyCoverObserver = observer
        // The adapter outlives the view because it is created in onCreate, so this observer is
        // removed again in onDestroyView.
        feedsAdapter.registerAdapterDataObserver(observer)
        setupRecyclerLayout()
        reloadTabData()
        requireView().findViewById<RecyclerView>(R.id.user_exp_rv).addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                context?.let {
                    // Glide image requests are paused while the list moves and resumed once it
                    // settles, and only while the context is valid.
                    if(GlideUtil.isValid(this@UserSubExpFragment.context)){
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Glide.with(it).resumeRequests()
                        } else {
                            Glide.with(it).pauseRequests()
                        }
                    }
                }
                if(feeds.isEmpty())
                    return
                when(tabId){
                    UserCenterExpTab.USER_RECOMMEND_EXP_TAB.value,
                    UserCenterExpTab.USER_VIDEO_EXP_TAB.value,
                    UserCenterExpTab.USER_RICH_TEXT_EXP_TAB.value,
                    UserCenterExpTab.USER_FAV_EXP_TAB.value,
                    UserCenterExpTab.USER_SUB_ACTIVITY_TAB.value,
                    UserCenterExpTab.USER_LIKED_EXP_TAB.value
                    ->{
                        // Log an impression for each fully visible feed
                        val layoutManager = requireView().findViewById<RecyclerView>(R.id.user_exp_rv).layoutManager as StaggeredGridLayoutManager
                        // A two-span grid gives one first fully visible position per column, so
                        // each scroll change logs up to two impressions.
                        val pos = layoutManager.findFirstCompletelyVisibleItemPositions(null)
                        for (i in pos){
                            if(i != RecyclerView.NO_POSITION && feeds.size >= i){
                                val itemData = feeds[i]
                                if(itemData  is Feed) {
                                    // Impressions log the numeric feed type as text, while clicks
                                    // log ItemType values.
                                    FireLog.recordEvent(itemData.id,itemData.type.toString(),itemData.channel,itemData.tracker,null,null,null,null,null,LogAction.IMP)
                                }
                            }
                        }
                    }
                    else ->{

                    }
                }
            }
        })
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_sub_exp
    }

    /**
     * Stores the layout and loads the next page for the current tab.
     */
    override fun loadMoreData(refreshLayout: RefreshLayout?) {
        this.refreshLayout = refreshLayout
        loadMoreTabData()
    }

    override fun onNetDisconnected() {

    }

    override fun onNetConnected() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reload(data: ReLoad) {
        // Like freshData, this reloads only while the fragment is visible.
        if(isVisible)
            refreshData()
    }

    /**
     * Stores the layout and reloads the first page for the current tab.
     */
    override fun refreshData(refreshLayout: RefreshLayout?) {
        this.refreshLayout = refreshLayout
        reloadTabData()
    }

    /**
     * API and network errors show their displayMessage; any other error shows its message, and
     * nothing is shown when that message is null.
     */
    override fun showError(e: Throwable) {
        if (e is ApiException) {
            ToastUtils.showShort(e.displayMessage)
        } else if (e is NetWorkException) {
            ToastUtils.showShort(e.displayMessage)
        } else {
            e.message?.let {
                ToastUtils.showShort(it)
            }
        }
        // Uses the nullable view because the error can arrive after the view is gone; both finish
        // calls run because the failed request may have been either a refresh or a load-more.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let {
            it.finishRefresh()
            it.finishLoadMore()
        }
        // Keeps the draft visible even when the fetch fails.
        handleDraft()
    }

    // Puts the draft at the head of the list, replacing an existing draft item
    private fun insertDraftFeed(draft: Draft?){
        // Invalid or null drafts and the recommend tab are skipped. Example: with feeds [a, b]
        // where a is not a draft, the result is [draft, a, b] with a single-item insert
        // notification.
        if(draft?.isValid == true && tabId != UserCenterExpTab.USER_RECOMMEND_EXP_TAB.value) {
            val newFeed = Feed(
                id = UUID.randomUUID().toString(),
                cover = Cover(draft.coverUri),
                type = draft.type,
                user = UserManager.getUser(),
                isDraft = true
            )
            // An empty list needs a full data change so that the observer hides the empty cover.
            if (feeds.isEmpty()) {
                feeds.add(newFeed)
                feedsAdapter.notifyDataSetChanged()
            } else if (feeds[0] is Feed && !(feeds[0] as Feed).isDraft) {
                feeds.add(0, newFeed)
                feedsAdapter.notifyItemInserted(0)
            } else {
                // Covers a draft already at the head, which is replaced so the list never holds
                // two drafts.
                feeds[0] = newFeed
                feedsAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * Only the viewer's own video tab shows drafts. With no argument it reads the saved draft from
     * ContentHelper; with an argument it uses the draft from the event.
     */
    private fun handleDraft(newDraft: Draft? = null){
        if(tabId == UserCenterExpTab.USER_VIDEO_EXP_TAB.value && UserManager.getUser().id == userId){
            if(newDraft == null){
                insertDraftFeed(ContentHelper.getDraft())
            } else {
                insertDraftFeed(newDraft)
            }
        } else {
            LogUtils.i("其他用户Tab不检查草稿")
        }

    }

    /**
     * SmartRefreshLayout load-more callback, which uses the same tab mapping as loadMoreData.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadMoreTabData()
    }

    /**
     * SmartRefreshLayout pull-to-refresh callback, which uses the same tab mapping as refreshData.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        reloadTabData()
    }

    companion object {
        @JvmStatic
        fun newInstance(tabId: String,userId: String, expType: ExpType = ExpType.ALL, dataId: Int = -1, isUserActivity: Boolean = false) =
            UserSubExpFragment().apply {
                arguments = Bundle().apply {
                    putString("tab_id", tabId)
                    putString("user_id", userId)
                    putSerializable("exp_type", expType)
                    putInt("key_data_id",dataId)
                    putBoolean("key_user_activity", isUserActivity)
                }
            }
    }

    override fun onDestroyView() {
        // Without this, the adapter would keep calling updateEmptyCover, whose requireView fails
        // once the view is gone, and each new view would add another observer.
        emptyCoverObserver?.let { feedsAdapter.unregisterAdapterDataObserver(it) }
        emptyCoverObserver = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the bus no longer holds this fragment.
        EventBus.getDefault().unregister(this)
    }

}
