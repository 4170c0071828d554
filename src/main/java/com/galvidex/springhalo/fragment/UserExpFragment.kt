/*
 * Shows one tab of a user's profile as a pull-to-refresh list. The tab_id argument picks what the
 * tab holds: posts, liked items or favourites in a two-column staggered grid, or joined activities
 * in a linear list. UserExpPresenter loads pages and calls the UserFeedsView methods here, which
 * replace or append items and notify the matching adapter, whose observer then toggles the empty
 * view. Reaching the bottom asks for the next page, and isLoading blocks repeats until
 * hideLoading. On the signed-in user's own posts tab, a saved draft is kept as the first card, and
 * EventBus events trigger refreshes and draft updates.
 */
package com.galvidex.springhalo.fragment

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.TextEditActivity
import com.galvidex.springhalo.UserTabId
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.VideoTitleActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.adapter.ActivityAdapter
import com.galvidex.springhalo.adapter.FeedsAdapter
import com.galvidex.springhalo.data.ActList
import com.galvidex.springhalo.data.ActivityEvent
import com.galvidex.springhalo.data.Cover
import com.galvidex.springhalo.data.Draft
import com.galvidex.springhalo.data.Feed
import com.galvidex.springhalo.data.Feeds
import com.galvidex.springhalo.data.IFeedType
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.eventlistener.RefreshDraftEvent
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshType
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.presenter.UserExpPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.GlideUtil
import com.galvidex.springhalo.utils.ItemClickSupport
import com.galvidex.springhalo.view.UserFeedsView
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.maple.msdialog.AlertDialog

import kotlinx.android.synthetic.main.fragment_user_exp.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.UUID

class UserExpFragment :BaseFragment(),UserFeedsView{


    /**
     * Set in initView and reused by the EventBus handlers to start a refresh in code, so those
     * handlers depend on initView having run.
     */
    private lateinit var refreshListener:SwipeRefreshLayout.OnRefreshListener

    /**
     * Blocks repeated load-more requests. onScrolled sets it and only hideLoading clears it, so
     * the presenter must call hideLoading after each page or paging stops.
     */
    private var isLoading:Boolean=false
    /**
     * Backing list for the feed tabs. On the current user's own posts tab, index 0 may hold a
     * locally built draft card in front of the server items.
     */
    private val feeds= mutableListOf<IFeedType>()

    companion object {
        // Puts tab_id and user_id into the arguments, which onCreate reads back. Without
        // arguments, feedsAdapter is never initialized and any later use of it throws.
        @JvmStatic
        fun newInstance(tabId: String,userId: String) =
                UserExpFragment().apply {
                    arguments = Bundle().apply {
                        putString("tab_id", tabId)
                        putString("user_id",userId)
                    }
                }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_exp
    }


    private var tabId:String=""
    private var userId:String=""
    /**
     * Built during field initialization with this fragment as its view, so the presenter's results
     * come back through the override methods below.
     */
    private val presenter= UserExpPresenter(this)

    private lateinit var feedsAdapter: FeedsAdapter

    private val activities= mutableListOf<ActivityEvent>()
    private val activityAdapter=ActivityAdapter(activities,1)

    /**
     * The feed tabs and the activity tab attach different click handlers, because a position
     * indexes feeds on the first and activities on the second.
     */
    override fun initData() {
        if (tabId!=UserTabId.USER_ACTIVITY.value){
            ItemClickSupport.addTo(user_exp_rv).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener{
                override fun onItemClicked(recyclerView: RecyclerView?, position: Int, v: View?) {
                    // Only Feed items react to taps; any other IFeedType entry is ignored.
                    if (feeds[position] is Feed){
                        val feed=feeds[position] as Feed
                        // Draft cards open an editor with from_draft=1 instead of a detail page.
                        // Type 1 goes to the video title screen and type 2 to the text editor; any
                        // other type does nothing.
                        if (feed.isDraft){
                            when(feed.type){
                                1->{
                                    val intent=Intent(context,VideoTitleActivity::class.java)
                                    intent.putExtra("from_draft",1)
                                    context?.startActivity(intent)
                                }
                                2->{
                                    val intent=Intent(context,TextEditActivity::class.java)
                                    intent.putExtra("from_draft",1)
                                    context?.startActivity(intent)
                                }
                            }

                        }else{
                            // eventType stays empty for types other than 1 and 2, which open
                            // nothing but still reach the click log below.
                            var eventType:String=""
                            when(feed.type){
                                2->{
                                    eventType=ItemType.RICH_TEXT.value
                                    RichTextActivity.openActivity(requireContext(),feed.id)
                                }
                                1->{
                                    eventType=ItemType.VIDEO.value
                                    val intent=Intent(activity,VideoPlayerActivity::class.java)
                                    intent.putExtra("id",feed.id)
                                    // list_type copies the tab id for tabs "1" to "3"; any other
                                    // tab id leaves the extra unset. user_id_load passes the
                                    // profile owner's id.
                                    when(tabId){
                                        "1"->{
                                            intent.putExtra("list_type",1)
                                        }
                                        "2"->{
                                            intent.putExtra("list_type",2)
                                        }
                                        "3"->{
                                            intent.putExtra("list_type",3)
                                        }
                                    }
                                    intent.putExtra("user_id_load",userId)

                                    startActivity(intent)
                                }
                            }
                            // The click is logged after navigation starts, with the feed's channel
                            // and tracker.
                            FireLog.recordEvent(feed.id,eventType,feed.channel,feed.tracker,null,null,null,null,null,LogAction.CLK)
                        }
                    }
                }
            }).setOnItemLongClickListener(object : ItemClickSupport.OnItemLongClickListener{
                // Only draft cards offer deletion. The handler returns true for every item, which
                // marks the long press as handled.
                override fun onItemLongClicked(recyclerView: RecyclerView?, position: Int, v: View?): Boolean {
                    if(feeds[position] is Feed){
                        val feed=feeds[position] as Feed
                        if(feed.isDraft){
                            AlertDialog(context).setTitle("确认删除?").setLeftButton("不删除", context!!.getColor(R.color.grey_cancel),17,false,null)
                                    .setRightButton("删除", context!!.getColor(R.color.colorAccent),17,true,object :View.OnClickListener{
                                        override fun onClick(v: View?) {
                                            if (feed.isDraft){
                                                // Confirming clears the stored draft, removes the
                                                // card at the long-pressed position and redraws the
                                                // whole list.
                                                ContentHelper.clearDraft()
                                            }
                                            feeds.removeAt(position)
                                            feedsAdapter.notifyDataSetChanged()
                                        }
                                    }).show()
                        }

                    }
                    return true
                }
            })
        }else{
            ItemClickSupport.addTo(user_exp_rv).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener{
                override fun onItemClicked(recyclerView: RecyclerView?, position: Int, v: View?) {
                    // Opens the activity link in a web view, appending page=1, share=0 and the
                    // activity id as a query string. The click is then logged with item type "1".
                    WebViewActivity.showActivity(context,activities[position].link+"?page=1&share=0&activityId="+activities[position].id,"我的活动")
                    FireLog.recordEvent(activities[position].id,"1",activities[position].channel,activities[position].tracker,null,null,null,null,null,LogAction.CLK)
                }
            })
        }

    }

    /**
     * Builds the refresh listener and adapter observers before the first load starts, so the first
     * result already updates the empty view.
     */
    override fun initView(){
        swipe_refresh_layout.setColorSchemeResources(R.color.colorAccent)
        refreshListener=object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Pull-to-refresh reloads the first page of the current tab; a tabId matching none
                // of the four values does nothing.
                when(tabId){
                    UserTabId.USER_EXP.value->{
                        presenter.getUserFeeds(userId)
                    }
                    UserTabId.USER_LIKE.value->{
                        presenter.getUserLikeFeeds(userId)
                    }
                    UserTabId.USER_FAV.value->{
                        presenter.getUserFavorFeeds(userId)
                    }
                    UserTabId.USER_ACTIVITY.value->{
                        presenter.getUserActivity()
                    }
                }

            }
        }
        swipe_refresh_layout.setOnRefreshListener(refreshListener)
        // onChanged fires only for notifyDataSetChanged, not notifyItemInserted. That is harmless
        // here, because the draft is inserted only into a list that is already non-empty. The
        // empty view shows exactly while feeds is empty.
        feedsAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // empty_view_rr is a synthetic view lookup and yields null without a view, which
                // can happen when a presenter callback arrives after the view is gone.
                val emptyView=empty_view_rr
                if (emptyView!=null){
                    if (feeds.size==0){
                        emptyView.visibility=View.VISIBLE
                        when(tabId){
                            UserTabId.USER_EXP.value->{
                                // On someone else's profile the empty state shows only an image
                                // and text. On the user's own profile it also shows an action
                                // button that leads to posting through an EventBus event.
                                if (userId!= UserManager.getUser().id){
                                    emptyView.findViewById<ImageView>(R.id.fab).setImageResource(R.drawable.no_data_sleepy)
                                    emptyView.findViewById<TextView>(R.id.empty_cover_content_tv).text="这个人很神秘，什么都没留下"
                                }else{
                                    emptyView.findViewById<ImageView>(R.id.fab).setImageResource(R.drawable.icon_no_data_user_exp)
                                    emptyView.findViewById<TextView>(R.id.empty_cover_content_tv).text=StringUtils.getString(R.string.user_center_no_exp_desc)
                                    val actionTv=emptyView.findViewById<TextView>(R.id.action_tv)
                                    actionTv.visibility=View.VISIBLE
                                    actionTv.text= StringUtils.getString(R.string.go_to_publish)
                                    actionTv.setOnClickListener(PostContentClickListener)
                                }

                            }
                            UserTabId.USER_LIKE.value->{
                                if(userId!= UserManager.getUser().id){
                                    emptyView.findViewById<ImageView>(R.id.fab).setImageResource(R.drawable.icon_no_data_no_event)
                                    emptyView.findViewById<TextView>(R.id.empty_cover_content_tv).text="这个人很高冷，没有赞过任何内容"
                                }else{
                                    emptyView.findViewById<ImageView>(R.id.fab).setImageResource(R.drawable.no_like_zhan)
                                    emptyView.findViewById<TextView>(R.id.empty_cover_content_tv).text=StringUtils.getString(R.string.user_no_like_desc)
                                    val actionTv=emptyView.findViewById<TextView>(R.id.action_tv)
                                    actionTv.visibility=View.VISIBLE
                                    actionTv.text= StringUtils.getString(R.string.go_to_add_fav)
                                    actionTv.setOnClickListener(ShowRecommendFromLikeClickListener)
                                }

                            }
                            // The favourites empty state shows the action button no matter whose
                            // profile it is.
                            UserTabId.USER_FAV.value->{
                                emptyView.findViewById<ImageView>(R.id.fab).setImageResource(R.drawable.no_data_wave_hand_avator)
                                emptyView.findViewById<TextView>(R.id.empty_cover_content_tv).text=StringUtils.getString(R.string.user_no_fav_view_desc)
                                val actionTv=emptyView.findViewById<TextView>(R.id.action_tv)
                                actionTv.visibility=View.VISIBLE
                                actionTv.text= StringUtils.getString(R.string.go_to_add_fav)
                                actionTv.setOnClickListener(ShowRecommendFromFavClickListener)
                            }
                            // This branch runs only if the feed adapter is notified while on the
                            // activity tab; the activity list's own empty state comes from the
                            // observer below.
                            UserTabId.USER_ACTIVITY.value->{
                                emptyView.findViewById<ImageView>(R.id.fab).setImageResource(R.drawable.icon_no_data_no_event)
                                emptyView.findViewById<TextView>(R.id.empty_cover_content_tv).text=getString(R.string.uesr_no_joined_activity_desc)
                                val actionTv=emptyView.findViewById<TextView>(R.id.action_tv)
                                actionTv.visibility=View.VISIBLE
                                actionTv.text= StringUtils.getString(R.string.go_to_check_recommend)
                                actionTv.setOnClickListener(ShowRecommendFromActivityClickListener)
                            }
                        }

                    }else{
                        emptyView.visibility=View.GONE
                    }
                }

            }
        })
        // Both observers are registered on every tab and write to the same empty view, so
        // whichever adapter notifies last decides its state.
        activityAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                val emptyView=empty_view_rr
                if (emptyView!=null){
                    if (activities.size==0){
                        emptyView.visibility=View.VISIBLE
                        emptyView.findViewById<ImageView>(R.id.fab).setImageResource(R.drawable.icon_no_data_user_exp)
                        emptyView.findViewById<TextView>(R.id.empty_cover_content_tv).text="尚未参加活动，快去参加吧"
                    }else{
                        emptyView.visibility=View.GONE
                    }
                }

            }
        })
        // Each branch attaches the layout and adapter for its tab and then starts the first load
        // at once.
        if (tabId == UserTabId.USER_EXP.value){
            val layoutManager= StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            user_exp_rv.layoutManager=layoutManager
            user_exp_rv.adapter=feedsAdapter
            presenter.getUserFeeds(userId)

        }else if (tabId == UserTabId.USER_LIKE.value){
            val layoutManager= StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            user_exp_rv.layoutManager=layoutManager
            user_exp_rv.adapter=feedsAdapter
            presenter.getUserLikeFeeds(userId)
        }else if (tabId == UserTabId.USER_FAV.value){
            val layoutManager= StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            user_exp_rv.layoutManager=layoutManager
            user_exp_rv.adapter=feedsAdapter
            presenter.getUserFavorFeeds(userId)
        }else if (tabId==UserTabId.USER_ACTIVITY.value){
            val layoutManager= LinearLayoutManager(context)
            user_exp_rv.layoutManager=layoutManager
            user_exp_rv.adapter=activityAdapter
            presenter.getUserActivity()
        }
        user_exp_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {


            // Pauses Glide requests while the list is dragged or settling and resumes them at
            // rest. This is skipped when there is no context or GlideUtil rejects it.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (context != null && GlideUtil.isValid((requireContext()))) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(requireContext()).resumeRequests()
                    } else {
                        Glide.with(requireContext()).pauseRequests()
                    }
                }

                // Impressions are logged on every scroll state change, including the change to
                // idle, so an item that stays on screen can be logged more than once.
                if (!feeds.isNullOrEmpty()||!activities.isNullOrEmpty()){
                    if (tabId==UserTabId.USER_EXP.value||tabId==UserTabId.USER_LIKE.value||tabId==UserTabId.USER_FAV.value){
                        val layoutManager=user_exp_rv.layoutManager as StaggeredGridLayoutManager
                        // Returns one position per span, here two, with -1 for a span that has no
                        // completely visible item. For example, [4, 5] logs the feeds at 4 and 5.
                        val pos=layoutManager.findFirstCompletelyVisibleItemPositions(null)
                        for(i in pos){
                            if(i!=-1&&feeds[i] is Feed&&feeds.size>=i){
                                val feed=feeds[i] as Feed
                                // The impression sends the numeric feed type as text, while the
                                // click log sends ItemType values.
                                FireLog.recordEvent(feed.id,feed.type.toString(),feed.channel,feed.tracker,null,null,null,null,null,LogAction.IMP)
                            }
                        }
                    }else if(tabId==UserTabId.USER_ACTIVITY.value){
                        val layoutManager=user_exp_rv.layoutManager as LinearLayoutManager
                        // Logs only the first completely visible activity, and only when its index
                        // lies inside activities.
                        val pos=layoutManager.findFirstCompletelyVisibleItemPosition()
                        if (pos!=-1&&activities.size>pos){
                            val act=activities[pos]
                            FireLog.recordEvent(act.id,"1",act.channel,act.tracker,null,null,null,null,null,LogAction.IMP)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once the list cannot move further down, so
                // reaching the bottom requests the tab's next page once, until hideLoading.
                // RecyclerView also calls onScrolled with zero deltas after a layout pass, so a
                // list shorter than the screen can trigger this without any user scroll.
                if (!isLoading){
                    if (!recyclerView.canScrollVertically(1)) {
                        isLoading=true
                        when(tabId){
                            UserTabId.USER_EXP.value->{
                                presenter.loadMoreUserFeeds(userId)
                            }
                            UserTabId.USER_LIKE.value->{
                                presenter.loadMoreUserLike(userId)
                            }
                            UserTabId.USER_FAV.value->{
                                presenter.loadMoreUserFavor(userId)
                            }
                            UserTabId.USER_ACTIVITY.value->{
                                presenter.loadMoreUserAct()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Called by the presenter when a request ends; it is the only place that re-enables load-more.
     * The ?. skips the spinner when no view is found.
     */
    override fun hideLoading() {
        isLoading=false
        swipe_refresh_layout?.isRefreshing=false
    }

    override fun showLoading() {

    }

    /**
     * Appends the next page after the existing items, so a draft card at index 0 stays first.
     */
    override fun loadMoreFeed(feed: Feeds) {
        swipe_refresh_layout?.isRefreshing=false
        feeds.addAll(feed.feeds)
        feedsAdapter.notifyDataSetChanged()
    }

    /**
     * Same append step for the activity tab, taking activitiesUser from the page.
     */
    override fun loadMoreAct(feed: ActList) {
        swipe_refresh_layout?.isRefreshing=false
        activities.addAll(feed.activitiesUser)
        activityAdapter.notifyDataSetChanged()
    }

    override fun onNetConnected() {

    }

    override fun onNetDisconnected() {

    }

    /**
     * API and network errors show their displayMessage, and other errors show a toast only when
     * they carry a message. The draft is re-added afterwards, so a failed load on the own posts
     * tab still shows it; an empty list, for example, becomes just the draft card.
     */
    override fun showError(e: Throwable) {
        when(e){
            is ApiException->{
                ToastUtils.showShort(e.displayMessage)
            }
            is NetWorkException->{
                ToastUtils.showShort(e.displayMessage)
            }
            else->{
                e.message?.let { ToastUtils.showShort(it) }
            }
        }
        refreshDraft()
    }

    /**
     * Reads the arguments before any view exists; the feed adapter gets mode 1 on the posts tab
     * and 0 otherwise. EventBus registration lasts from onCreate to onDestroy, beyond the view's
     * lifetime, so the handlers check isVisible and look up views with ?.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tabId=it.getString("tab_id","")
            userId=it.getString("user_id","")
            feedsAdapter= FeedsAdapter(feeds,if(tabId==UserTabId.USER_EXP.value) 1 else 0)
            setUserTag(userId)
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Both refresh types act the same. Setting isRefreshing in code does not call the listener, so
     * onRefresh is invoked directly. Posting defers both steps to a later turn of the main thread,
     * and nothing happens if the fragment is hidden or has no view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun freshData(data: RefreshEvent){
        when(data.type){
            RefreshType.USER_TAB->{
                if (isVisible){
                    view?.findViewById<ViewGroup>(R.id.swipe_refresh_layout)?.post{
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing=true
                        refreshListener.onRefresh()
                    }
                }
            }
            RefreshType.ALL_TAB->{
                if (isVisible){
                    view?.findViewById<ViewGroup>(R.id.swipe_refresh_layout)?.post{
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing=true
                        refreshListener.onRefresh()
                    }
                }
            }
        }
    }

    /**
     * A fresh first page replaces all items, which also drops any draft card, so refreshDraft runs
     * afterwards to put the saved draft back on top.
     */
    override fun updateFeed(feed: Feeds) {
        swipe_refresh_layout?.isRefreshing=false
        feeds.clear()
        feeds.addAll(feed.feeds)
        feedsAdapter.notifyDataSetChanged()
        refreshDraft()

    }


    /**
     * Replaces the activity list with the first page.
     */
    override fun updateUserAct(feed: ActList) {
        swipe_refresh_layout?.isRefreshing=false
        activities.clear()
        activities.addAll(feed.activitiesUser)
        activityAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A draft carried by the event is used directly; without one, refreshDraft falls back to the
     * draft stored by ContentHelper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshDraftEvent(data:RefreshDraftEvent){
        refreshDraft(data.draft)
    }


    // Only the current user's own experience tab shows the saved draft
    private fun refreshDraft(draft: Draft?=null){
        if (tabId== UserTabId.USER_EXP.value&&UserManager.isCurrentLoginUser(userId)){
            // A null argument means reading the stored draft; if none is stored, the list is left
            // unchanged.
            if (draft==null){
                val savedDraft=ContentHelper.getDraft()
                if (savedDraft!=null){
                    addDraftToFeeds(savedDraft)
                }
            }else{
                addDraftToFeeds(draft)
            }
        }else{
            LogUtils.i("其他用户Tab")
        }
    }

    /**
     * Adds a draft only if it is valid and the list is empty or starts with a Feed. The card gets
     * a random UUID id and the current user as author. Traces: an empty list becomes [draft];
     * [oldDraft, A] becomes [draft, A], replaced in place; [A, B] becomes [draft, A, B] with an
     * insert notification.
     */
    private fun addDraftToFeeds(draft:Draft){
        if (draft.isValid){
            if(feeds.isEmpty()||feeds[0] is Feed){
                val feed=Feed(UUID.randomUUID().toString(),"",Cover(draft.coverUri),UserManager.getUser(),draft.type,false,false
                        ,0,"","",false
                ,true
                )
                if (feeds.isEmpty()){
                    feeds.add(feed)
                    feedsAdapter.notifyDataSetChanged()
                }else{
                    if ((feeds[0] as Feed).isDraft){
                        feeds[0]=feed
                        feedsAdapter.notifyDataSetChanged()
                    }else{
                        feeds.add(0,feed)
                        feedsAdapter.notifyItemInserted(0)
                    }
                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Same deferred refresh as freshData, started by a ReLoad event while the fragment is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reload(data: ReLoad){
        if (isVisible){
            view?.findViewById<ViewGroup>(R.id.swipe_refresh_layout)?.post{
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing=true
                refreshListener.onRefresh()
            }
        }
    }

    /**
     * Runs PermissionGrantedToast once write-external-storage permission is granted, asking the
     * user first if it is not yet held.
     */
    private fun requestStoragePermission() =
            requireContext().runWithPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    callback = PermissionGrantedToast
            )
}
