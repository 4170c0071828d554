/*
 * Shows one routine, identified by the id in the launch intent, loaded through
 * RoutineDetailPresenter, which answers with updateRoutineInfo on success or showError on failure.
 * Each load (the first load, pull-to-refresh, retry, RefreshEvent and finished uploads) goes
 * through loadRoutineDetail, which starts the spinner before the request. A successful result
 * fills the header, host and guide sections and builds the two video tabs once. Sticky EventBus
 * events from the publishing flow drive the upload snackbars, and FireLog records clicks and page
 * exposure. The detailInfo field, set from the first successful result, tells the error handler
 * and the click handlers whether data has arrived yet.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.customview.CustomSwipeRefreshLayout
import com.galvidex.springhalo.customview.EmptyCoverView
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.RoutineDetailInfo
import com.galvidex.springhalo.data.RoutineEvent
import com.galvidex.springhalo.data.Tab
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.dialog.QuestAlertDialog
import com.galvidex.springhalo.dialog.RoutineIntroDetailDialog
import com.galvidex.springhalo.eventlistener.HideLoading
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.UploadExp
import com.galvidex.springhalo.eventlistener.UploadExpFail
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.fragment.BaseFragment
import com.galvidex.springhalo.fragment.PublishInfoFragment
import com.galvidex.springhalo.fragment.UserRoutineFragment
import com.galvidex.springhalo.fragment.share.ShareRoutineFragment
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.RoutineDetailPresenter
import com.galvidex.springhalo.queue.ControlId
import com.galvidex.springhalo.queue.ControlType
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.GlideUtil
import com.galvidex.springhalo.utils.ScoreDialogType
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.RoutineDetailView
import com.pixplicity.easyprefs.library.Prefs

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as its own RoutineDetailView, so the presenter built in createPresenter calls the
 * overridden view methods below directly.
 */
class RoutineDetailActivity : BaseActivity<RoutineDetailView, RoutineDetailPresenter>(), RoutineDetailView   {

    companion object{
        /**
         * Returns the intent without starting it, for callers that launch it themselves; it uses
         * the same "routine_id" extra that initView reads.
         */
        fun getShowActivityIntent(context: Context, routineId: String): Intent {
            val intent = Intent(context, RoutineDetailActivity::class.java)
            intent.putExtra("routine_id", routineId)
            return intent
        }

        /**
         * Builds the same intent as getShowActivityIntent but starts it at once through
         * ActivityUtils; the context is used only to build the intent.
         */
        fun showActivity(context: Context, routineId: String){
            val intent = Intent(context, RoutineDetailActivity::class.java)
            intent.putExtra("routine_id", routineId)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Set at the start of initView, before EventBus registration, because a sticky upload event
     * delivered during registration calls loadRoutineDetail, which reads this field.
     */
    private lateinit var routineId: String
    /**
     * Stays null until the first successful load; showError, the publish button and the share menu
     * treat null as "nothing loaded yet".
     */
    private var detailInfo : RoutineDetailInfo? = null
    /**
     * Assigned by the pager adapter when it creates the fragment for position 0 (this field) or
     * position 1 (hottestFragment).
     */
    private lateinit var newestFragment :UserRoutineFragment
    private lateinit var hottestFragment :UserRoutineFragment
    /**
     * Cover taken from the in-progress upload event, reused by the later success and failure
     * snackbars so all three show the same picture.
     */
    private var uploadCover :String? = null

    /**
     * Passed as the same instance to the pager adapter, so tabs added here by setupTabs change the
     * adapter's count without handing it a new list.
     */
    private val category = Category(mutableListOf())

    override fun createView(): Int {
        return R.layout.activity_routine_detail
    }

    override fun initView() {
        actionBar?.hide()
        // The intent extra takes precedence; without it, the id comes from the stored "push_id"
        // preference.
        routineId = if(intent.getStringExtra("routine_id") != null){
            intent.getStringExtra("routine_id")!!
        } else{
            Prefs.getString("push_id","")
        }
        // Registering delivers any sticky UploadExp, UploadingEXP or UploadExpFail already posted,
        // so those handlers may run during this call.
        EventBus.getDefault().register(this)
        val appTitleBar = findViewById<AppTitleBar>(R.id.app_title_bar)
        appTitleBar.titleTv.text = StringUtils.getString(R.string.read_books_routine_title)
        // The menu action shares the loaded routine and does nothing before detailInfo is set.
        appTitleBar.setActionBarListener(object : AppTitleBar.ActionBarListener {
            override fun onMenuClick(view: View) {
                detailInfo?.let {
                    val shareUrl = it.cover?.url
                    // If the routine has no cover url, the share dialog gets an empty string.
                    ShareRoutineFragment.newInstance(shareUrl ?: "",
                            it.id, it.title, it.shareUrl, false, it.tracker).show(supportFragmentManager, "tag_share_dialog")
                }
            }

            override fun onBackClick(view: View) {
                finish()
            }

            override fun onHolderClick(view: View) {

            }

        })

        // Makes the status bar transparent and pads the title bar so it does not sit under it.
        ImmersionBar.with(this).transparentStatusBar().titleBar(appTitleBar).init()
        // Tabs and pager stay hidden and disabled until setupTabs shows them after the first
        // successful load.
        setTabsVisible(false)
        // The adapter starts with count zero, because category has no tabs yet.
        findViewById<ViewPager>(R.id.htab_viewpager).adapter = ScreenSlidePagerAdapter(supportFragmentManager, category)
        findViewById<TabLayout>(R.id.htab_tabs).setupWithViewPager(findViewById<ViewPager>(R.id.htab_viewpager))
        findViewById<TabLayout>(R.id.htab_tabs).addOnTabSelectedListener(object :  TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Only logs the tab click; the ViewPager itself switches pages through
            // setupWithViewPager.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    when(it.position){
                        0 -> {
                            // The tracker falls back to an empty string, since a tab can be tapped
                            // before detailInfo is loaded.
                            FireLog.recordEvent(routineId,ItemType.ROUTINE.value, LogChannel.ROUTINE_DETAIL.value, detailInfo?.tracker
                                    ?:"", ControlId.TAB_ROUTINE_NEW.value, ControlType.TAB.value,null,null,null, LogAction.CLK_CONTROL)

                        }
                        1 -> {
                            FireLog.recordEvent(routineId,ItemType.ROUTINE.value, LogChannel.ROUTINE_DETAIL.value, detailInfo?.tracker
                                    ?:"", ControlId.TAB_ROUTINE_BEST.value, ControlType.TAB.value,null,null,null, LogAction.CLK_CONTROL)
                        }
                    }
                }

            }

        })
        val publishInfoIb = findViewById<ImageView>(R.id.publish_info_ib)
        publishInfoIb.setOnClickListener {
            // Guest users go to login instead of the publish menu; this check also applies to the
            // automatic click from showPublishPromptIfNeeded.
            if (Utils.isGuestUser()) {
                Utils.gotoLogin(this)
                return@setOnClickListener
            }

            // Publishing needs the routine id and title from detailInfo, so clicks before the
            // first load are only logged.
            if(detailInfo == null){
                LogUtils.e("打卡数据尚未同步完毕")
                return@setOnClickListener
            }

            // The button is hidden while the publish menu is open and shown again only in onClose.
            findViewById<ImageView>(R.id.publish_info_ib).visibility = View.GONE

            PublishInfoFragment.newInstance(false)
                    .setOnMenuClickListener(
                    object : PublishInfoFragment.OnMenuClickListener {

                        override fun onClose() {
                            findViewById<ImageView>(R.id.publish_info_ib).visibility = View.VISIBLE
                        }


                        // Taking or importing a video stores the routine's id and title through
                        // ContentHelper, so the publishing flow can attach the new video to this
                        // routine.
                        override fun onTakeVideo() {
                            detailInfo?.let {
                                ContentHelper.saveRoutineData(RoutineEvent(it.id, it.title))
                            }
                        }

                        override fun onImportVideo() {
                            detailInfo?.let {
                                ContentHelper.saveRoutineData(RoutineEvent(it.id,it.title))
                            }
                        }

                        override fun onChoosePicture() {}

                    }).show(supportFragmentManager, "tag_publish")


            // Logged only after the publish menu has been shown; the guest and not-loaded branches
            // return before this line.
            FireLog.recordEvent(routineId,ItemType.ROUTINE.value, LogChannel.ROUTINE_DETAIL.value, detailInfo?.tracker
                    , ControlId.BTN_ROUTINE_DETAIL_JOIN.value, ControlType.BUTTON.value,null,null,null, LogAction.CLK_CONTROL)
        }

        val myResultBtn = findViewById<Button>(R.id.my_result_btn)
        // Opens the user's own records for this routine; the button is visible only when
        // bindHostInfo finds hasRecord greater than 0.
        myResultBtn.setOnClickListener {
            if (Utils.isGuestUser()) {
                Utils.gotoLogin(this)
                return@setOnClickListener
            }

            FireLog.recordEvent(routineId,ItemType.ROUTINE.value, LogChannel.ROUTINE_DETAIL.value, detailInfo?.tracker
                    , ControlId.BTN_ROUTINE_CHECK_MY_RESULT.value, ControlType.BUTTON.value,null,null,null, LogAction.CLK_CONTROL)
            UserRoutineActivity.showActivity(this, routineId)
        }

        findViewById<CustomSwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.colorAccent)
        // A pull refreshes both the current tab's list and the routine header.
        findViewById<CustomSwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener{
            if(findViewById<ViewPager>(R.id.htab_viewpager).adapter != null){
              // Skips the tab refresh while the adapter has no tabs (count 0 with currentItem 0).
              // Otherwise getItem returns the cached fragment for the current page rather than a
              // new instance.
              if( findViewById<ViewPager>(R.id.htab_viewpager).adapter!!.count >  findViewById<ViewPager>(R.id.htab_viewpager).currentItem){
                  ((findViewById<ViewPager>(R.id.htab_viewpager).adapter as ScreenSlidePagerAdapter)
                          .getItem(findViewById<ViewPager>(R.id.htab_viewpager).currentItem) as BaseFragment).refreshData()
              }

            }
            loadRoutineDetail()
        }

        // Swipe-to-refresh is allowed only when the app bar is fully expanded (offset 0), so a
        // downward drag in a collapsed state scrolls content instead of triggering a reload.
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if(verticalOffset == 0){
                    findViewById<CustomSwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = true
                }
                else{
                    findViewById<CustomSwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = false
                }
            }

        })
    }

    override fun initData() {
        loadRoutineDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideSnackBar()
        // Pairs with the register call in initView, so events posted after this point no longer
        // reach this activity.
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    /**
     * Upload finished. Removing the sticky event succeeds only for the first subscriber to handle
     * it, so the snackbar and dialog appear once. Priority 1 puts this handler ahead of
     * default-priority main-thread subscribers.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    fun getUploadResult(data: UploadExp) {
        // The in-progress snackbar is shown as LENGTH_INDEFINITE, so it has to be hidden before
        // the success message is shown.
        if(EventBus.getDefault().removeStickyEvent(data)) {
            hideSnackBar()
            showSnackBarWithCustomPic(uploadCover, getString(R.string.publish_hint_upload_success),BaseTransientBottomBar.LENGTH_SHORT)
            data.respData?.let{
                // The reward dialog appears only when both point values are above zero; for
                // example, 5 and 0 shows nothing.
                if(it.publishDocumentPoints>0&&it.recommendPoints>0){
                    QuestAlertDialog.newInstance(ScoreDialogType.POST_CONTENT,
                            it.publishDocumentPoints, it.recommendPoints).show(supportFragmentManager, "tag_quest_dialog")
                }
            }
        }
        // Reloads even when another subscriber already consumed the event, so the page counts
        // reflect the new post.
        loadRoutineDetail()
    }

    @Subscribe
    fun hideLoading(data: HideLoading) {
        hideLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadPage(data: RefreshEvent) {
        loadRoutineDetail()
    }

    /**
     * Upload started. The snackbar stays up until getUploadResult or uploadExpFail replaces it.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    fun onUploadSuccess(result: UploadingEXP) {
        if(EventBus.getDefault().removeStickyEvent(result)) {
            showSnackBarWithCustomPic(result.cover,getString(R.string.publish_hint_in_progress),BaseTransientBottomBar.LENGTH_INDEFINITE)
        }
        // Stored even when the event was already removed elsewhere, so later upload snackbars
        // still have the cover.
        uploadCover = result.cover
    }

    /**
     * Upload failed. The indefinite progress snackbar is replaced by a short error message with
     * the same cover.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    fun uploadExpFail(data: UploadExpFail) {
        if (EventBus.getDefault().removeStickyEvent(data)){
            hideSnackBar()
            showSnackBarWithCustomPic(uploadCover,getString(R.string.publish_hint_upload_error),BaseTransientBottomBar.LENGTH_SHORT)
        }
    }

    /**
     * Switches visibility and enabled state of both the tab bar and the pager together, so the tab
     * bar and pager are always in the same state.
     */
    private fun setTabsVisible(isVisible: Boolean) {
        val tabLayout = findViewById<TabLayout>(R.id.htab_tabs)
        val viewPager = findViewById<ViewPager>(R.id.htab_viewpager)
        if (isVisible) {
            tabLayout.isEnabled = true
            viewPager.isEnabled = true
            tabLayout.visibility = View.VISIBLE
            viewPager.visibility = View.VISIBLE
        } else {
            tabLayout.isEnabled = false
            viewPager.isEnabled = false
            tabLayout.visibility = View.GONE
            viewPager.visibility = View.GONE
        }
    }

    /**
     * Single entry point for every reload; the presenter reports back through updateRoutineInfo or
     * showError, and both stop the spinner.
     */
    private fun loadRoutineDetail(){
        showLoading()
        presenter.getRoutineDetailInfo(routineId)
    }

    /**
     * Builds the two tabs once, on the first successful load.
     */
    private fun setupTabs(){
        // Later loads return here, leaving the existing tabs and their fragments in place.
        if(category.tabList.size != 0){
            return
        }
        setTabsVisible(true)
        //初始化Category
        val userId = UserManager.getUser().id
        category.tabList.clear()
        // The tab ids "1" and "2" become the keys of the adapter's fragmentMap; the user id is
        // stored as each tab's last argument.
        category.tabList.addAll(mutableListOf(
                Tab("1", "最新", "", false,userId),
                Tab("2", "精华","", false,userId)
        ))
        val viewPager = findViewById<ViewPager>(R.id.htab_viewpager)
        // Clearing the caches first makes the next getItem calls build new fragments.
        // notifyDataSetChanged then asks getItemPosition about each existing page.
        if (viewPager.adapter != null) {
            //刷新Fragment列表
            (viewPager.adapter as ScreenSlidePagerAdapter).clearFragmentCache()
            viewPager.adapter!!.notifyDataSetChanged()
        }
    }

    override fun createPresenter(): RoutineDetailPresenter {
        return RoutineDetailPresenter(this)
    }

    override fun updateFeedList() {

    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {

    }

    override fun onDisconnected() {

    }

    override fun updateGuideInfo() {

    }

    /**
     * The steps run in a fixed order. The empty cover from an earlier error is removed, the
     * sections are bound, bindGuideVideos sets detailInfo, and only then can setupTabs and the
     * publish prompt rely on loaded data.
     */
    override fun updateRoutineInfo(routineDetailInfo: RoutineDetailInfo) {
        //清除空白页
        findViewById<EmptyCoverView>(R.id.empty_cover_v).dismiss()
        //结束Loading
        hideLoading()

        //绑定数据
        bindRoutineText(routineDetailInfo)
        bindHostInfo(routineDetailInfo)
        bindGuideVideos(routineDetailInfo)
        setupTabs()
        // Must follow bindGuideVideos, because the simulated click returns early while detailInfo
        // is null.
        showPublishPromptIfNeeded()

        //发送曝光事件
        FireLog.recordEvent(itemId = routineDetailInfo.id,
                itemType = ItemType.ROUTINE.value,
                channel = LogChannel.ROUTINE_DETAIL.value,
                tracker = routineDetailInfo.tracker, action = LogAction.READ)
    }

    /**
     * Without any loaded data, the full-page cover is used: SERVER_ERROR with a toast for
     * ApiException, NO_NET for any other throwable. Both have a retry that ignores rapid repeated
     * taps. Once data is shown, only ApiException and NetWorkException produce a toast, and other
     * errors just stop the spinner.
     */
    override fun showError(e: Throwable) {
        hideLoading()
        if(detailInfo == null){
            if(e is ApiException){
                ToastUtils.showShort(e.displayMessage)
                findViewById<EmptyCoverView>(R.id.empty_cover_v).setCoverType(EmptyType.SERVER_ERROR, true)
                        .setOnRetryListener {
                            if (!FastClickUtil.isFastClick()) {
                               loadRoutineDetail()
                            }
                        }.show()
            }
            else{
                findViewById<EmptyCoverView>(R.id.empty_cover_v).setCoverType(EmptyType.NO_NET, true)
                        .setOnRetryListener {
                            if (!FastClickUtil.isFastClick()) {
                                loadRoutineDetail()
                            }
                        }.show()
            }
            return
        }

        if(e is ApiException){
            ToastUtils.showShort(e.displayMessage)
            return
        }

        if(e is  NetWorkException){
            ToastUtils.showShort(e.displayMessage)
            return
        }
    }


    override fun showLoading() {
       // Expands the app bar without animation so the refresh spinner at the top is visible.
       findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true,false)
        findViewById<CustomSwipeRefreshLayout>(R.id.swipe_refresh_layout)?.let {
            it.isRefreshing = true
        }

    }

    fun endRefreshing() = hideLoading()

    override fun hideLoading() {
        findViewById<CustomSwipeRefreshLayout>(R.id.swipe_refresh_layout)?.let {
            it.isRefreshing = false
        }
    }

    /**
     * Builds each summary line by adding a fixed prefix to the server text; the detail link opens
     * the full intro, requirement, rule and reward picture in a dialog.
     */
    private fun bindRoutineText(routineDetailInfo: RoutineDetailInfo) {
        val appTitleBar = findViewById<AppTitleBar>(R.id.app_title_bar)
        appTitleBar.titleTv.text = routineDetailInfo.title + "打卡"
        findViewById<TextView>(R.id.routine_explain_tv).text = "打卡说明：" + routineDetailInfo.introSummary
        findViewById<TextView>(R.id.routine_require_tv).text = "打卡要求：" + routineDetailInfo.requirementSummary
        findViewById<TextView>(R.id.routine_rules_tv).text = "奖励规则：" + routineDetailInfo.ruleSummary
        val detailTv = findViewById<TextView>(R.id.detail_tv)

        detailTv.setOnClickListener {
            RoutineIntroDetailDialog.newInstance(routineDetailInfo.id,routineDetailInfo.title, routineDetailInfo.intro,
                    routineDetailInfo.requirement,routineDetailInfo.rule,routineDetailInfo.rewardPic?.url)
                    .show(supportFragmentManager, "routine")

            // The tracker comes from detailInfo at click time, which is set by then because
            // bindGuideVideos runs in the same update.
            FireLog.recordEvent(routineId,ItemType.ROUTINE.value, LogChannel.ROUTINE_DETAIL.value, detailInfo?.tracker
                    , ControlId.BTN_ROUTINE_CHECK_RULE.value, ControlType.BUTTON.value,null,null,null, LogAction.CLK_CONTROL)
        }

    }

    /**
     * Also stores the result in detailInfo, which marks the screen as loaded for showError and the
     * click handlers.
     */
    private fun bindGuideVideos(routineDetailInfo: RoutineDetailInfo) {
        detailInfo = routineDetailInfo

        // Status 0 disables the publish button.
        if(routineDetailInfo.status == 0){
            findViewById<ImageView>(R.id.publish_info_ib).isEnabled = false
        }

        // The guide section is filled only when there is at least one routine video; the "all"
        // link shows routineVideoNum rather than the list size.
        if (routineDetailInfo.routineVideos.isNotEmpty()) {
            findViewById<TextView>(R.id.guide_holder_title_tv).text =
                    routineDetailInfo.title.toString() + "指导"
            val allVideosTv = findViewById<TextView>(R.id.all_videos_tv)
            allVideosTv.text = "全部 (${routineDetailInfo.routineVideoNum})"
            allVideosTv.setOnClickListener {
                FireLog.recordEvent(routineId,ItemType.ROUTINE.value, LogChannel.ROUTINE_DETAIL.value, routineDetailInfo.tracker
                        , ControlId.BTN_ROUTINE_TEACH_ALL.value, ControlType.BUTTON.value,null,null,null, LogAction.CLK_CONTROL)
                WebViewActivity.showActivity(this, "", null, false, true, false,
                        routineDetailInfo.id, null, routineDetailInfo.tracker, false)
            }
            routineDetailInfo.routineVideos.apply {

                // Only the first video of type 1 (guide) and the first of type 2 (review) are
                // shown; further videos of either type are not displayed here.
                val firstGuideVideo = this.firstOrNull { vo -> vo.type == 1 }
                val relatedVideo = this.firstOrNull { vo -> vo.type == 2 }

                if (firstGuideVideo != null) {
                    // Glide is called only when GlideUtil.isValid reports the activity as usable
                    // for loading.
                    if(GlideUtil.isValid(this@RoutineDetailActivity)){
                        GlideApp.with(this@RoutineDetailActivity).load(firstGuideVideo.cover?.url)
                                .transforms(CenterCrop(), RoundedCorners(10))
                                .into(findViewById<ImageView>(R.id.guide_image_iv))
                    }


                    findViewById<TextView>(R.id.guide_item_title_tv).text = firstGuideVideo.title
                    // Opens the video page in WebViewActivity with this video's id in the query
                    // string, after logging the click with item type "703".
                    findViewById<ImageView>(R.id.guide_image_iv).setOnClickListener { v ->
                        //点击第一个指导视频
                        FireLog.recordEvent(firstGuideVideo.id.toString(), "703", LogChannel.ROUTINE_DETAIL.value, routineDetailInfo.tracker, action = LogAction.CLK)
                        WebViewActivity.showActivity(this@RoutineDetailActivity, "https://h5.app.example/src/views/videoPage.html?videoId=${firstGuideVideo.id}",
                                "视频播放", true, false, false, null, null, null, false)
                    }
                }

                // Review slot, filled in the same way as the guide slot.
                if (relatedVideo != null) {
                    if(GlideUtil.isValid(this@RoutineDetailActivity)){
                        GlideApp.with(this@RoutineDetailActivity).load(relatedVideo.cover?.url)
                                .transforms(CenterCrop(), RoundedCorners(10))
                                .into(findViewById<ImageView>(R.id.review_image_iv))
                    }

                    findViewById<TextView>(R.id.review_item_title_tv).text = relatedVideo.title
                    findViewById<ImageView>(R.id.review_image_iv).setOnClickListener { v ->
                        //点击第二个回顾视频
                        FireLog.recordEvent(relatedVideo.id.toString(), "703", LogChannel.ROUTINE_DETAIL.value, routineDetailInfo.tracker, action = LogAction.CLK)
                        WebViewActivity.showActivity(this@RoutineDetailActivity, "https://h5.app.example/src/views/videoPage.html?videoId=${relatedVideo.id}",
                                "视频播放", true, false, false, null, null, null, false)
                    }

                }
            }

        }
    }

    /**
     * Binds the host's name, intro, avatar and verification icon; tapping the name or the avatar
     * opens that user's profile.
     */
    private fun bindHostInfo(routineDetailInfo: RoutineDetailInfo) {

        val user = routineDetailInfo.user
        findViewById<TextView>(R.id.host_name_tv).text = user.nickName
        findViewById<TextView>(R.id.desc_tv).text = routineDetailInfo.hostIntro
        val myResultBtn = findViewById<Button>(R.id.my_result_btn)
        // The "my results" button appears only when hasRecord is above zero.
        myResultBtn.visibility = if(routineDetailInfo.hasRecord>0) View.VISIBLE else View.GONE
        val headImgStr: String = user.avatar

        val options = RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei)
        GlideUtil.loadImage(this, headImgStr, options,
                findViewById(R.id.me_photo))

        findViewById<TextView>(R.id.host_name_tv).setOnClickListener {
            val intent = Intent(this, UserProfileActivity::class.java)
            intent.putExtra("user_id", user.id)
            startActivity(intent)
        }

        findViewById<CircleImageView>(R.id.me_photo).setOnClickListener {
            val intent = Intent(this, UserProfileActivity::class.java)
            intent.putExtra("user_id", user.id)
            startActivity(intent)
        }
        UserManager.setUserVerifyIcon(user.type, findViewById(R.id.me_photo_vip))

        //参与排行按钮
        val routineUsersHolder = findViewById<RelativeLayout>(R.id.routine_users_holder_rl)
        // INVISIBLE rather than GONE keeps the ranking row's space in the layout when nobody has
        // checked in.
        val visibility = if(routineDetailInfo.routineUserNum>0) View.VISIBLE else View.INVISIBLE
        routineUsersHolder.visibility = visibility

        findViewById<TextView>(R.id.join_routine_count_tv).text =
                Utils.numberFormatterConverter(routineDetailInfo.routineUserNum)+"人已打卡"
        var subListRecorder = routineDetailInfo.recorders

        if (routineDetailInfo.recorders.size > 5 ){
            subListRecorder =  routineDetailInfo.recorders.subList(0,4)
        }
        // Each recorder fills the holder's child view at the same index. For example, 3 recorders
        // show children 0 to 2 and load their avatars, provided the child is an ImageView. The
        // holder must have at least as many children as recorders shown.
        if(subListRecorder.isNotEmpty()){
            val size = subListRecorder.size
            for(i in 0 until size){
                val view = routineUsersHolder.getChildAt(i)
                view.visibility =View.VISIBLE
                if(view is ImageView){
                    val headImg: String = subListRecorder[i].avatar
                    val headImgOptions = RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei) //设置占位图
                    GlideUtil.loadImage(this, headImg, headImgOptions, view)
                }
            }
        }
        // Guests go to login; other users get the check-in ranking page in WebViewActivity for
        // this routine.
        routineUsersHolder.setOnClickListener{
            if (Utils.isGuestUser()) {
                Utils.gotoLogin(this)
                return@setOnClickListener
            }

            FireLog.recordEvent(routineId,ItemType.ROUTINE.value, LogChannel.ROUTINE_DETAIL.value, detailInfo?.tracker
                    , ControlId.BTN_ROUTINE_RANK.value, ControlType.BUTTON.value,null,null,null, LogAction.CLK_CONTROL)
            //打卡用户排行榜
            WebViewActivity.showActivity(this@RoutineDetailActivity,"", null, false,
                    false, true, routineDetailInfo.id, null, routineDetailInfo.tracker, false)

        }
    }

    /**
     * The one-shot preference is removed after use, so the publish menu opens automatically only
     * on the first load after it was set.
     */
    private fun showPublishPromptIfNeeded(){
        if (Prefs.getBoolean("key_need_show_routine_publish", false)) {
            // Goes through the same click path as a manual tap, including the guest and detailInfo
            // checks.
            findViewById<ImageView>(R.id.publish_info_ib).performClick()
            Prefs.remove("key_need_show_routine_publish")

        }

    }

    /**
     * Pages are fragments for the tabs in the shared category; getItem keeps its own cache of
     * fragments, so getItem can return the current page's fragment to the refresh handler.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, var cate: Category) : FragmentStatePagerAdapter(fm) {
        /**
         * tabMap maps a position to the Tab it was built from, and fragmentMap maps a tab id to
         * its fragment; both are replaced together by clearFragmentCache.
         */
        private var tabMap = HashMap<Int, Tab>()
        private var fragmentMap = HashMap<String, UserRoutineFragment>()//缓存已创建的Fragment

        override fun getCount(): Int {
            return cate.tabList.size
        }

        fun clearFragmentCache() {
            tabMap = HashMap()
            fragmentMap = HashMap()
        }

        /**
         * A position seen before returns its cached fragment. Otherwise a new UserRoutineFragment
         * is created, cached and returned.
         */
        override fun getItem(position: Int): Fragment {
            if (tabMap.containsKey(position)) {
                val tab = tabMap[position]
                //缓存已创建的Fragment，加快响应当前位置的Fragment
              return  fragmentMap[tab!!.id]!!
            } else {
                // Example: first call for position 1 records tab "2", builds a ROUTINE_BEST
                // fragment, assigns it to hottestFragment and stores it under fragmentMap["2"].
                tabMap[position] = cate.tabList[position]
                // Position 0 lists the latest videos; every other position lists the best ones.
                val videoType =  if(position == 0){
                    VideoListType.ROUTINE_LATEST
                }
                else{
                    VideoListType.ROUTINE_BEST
                }
                val fragment =  UserRoutineFragment.newInstance(UserManager.getUser().id,
                        routineId, videoType.value)
                when(position){
                    0 -> {
                        newestFragment =  fragment
                    }
                    1 -> {
                        hottestFragment =  fragment
                    }
                }

                // Keyed by tab id, so the lookup in the cached branch goes from position to tab to
                // fragment.
                fragmentMap[cate.tabList[position].id] = fragment
                return fragment
            }
        }

        /**
         * Called after notifyDataSetChanged. With no tabs, every page is dropped. Otherwise a
         * fragment is kept only if its userTag equals the current user's id, so pages are rebuilt
         * when that id differs.
         */
        override fun getItemPosition(obj: Any): Int {
            if (cate.tabList.isEmpty()) {
                return PagerAdapter.POSITION_NONE
            }
            return if ((obj as UserRoutineFragment).userTag == UserManager.getUser().id) {
                PagerAdapter.POSITION_UNCHANGED
            } else {
                PagerAdapter.POSITION_NONE
            }
        }

        /**
         * Tab labels come straight from the Tab names set in setupTabs.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return cate.tabList[position].name
        }
    }
}
