/*
 * Displays an H5 page, either as one WebView built through AgentWeb or, in guide or ranking mode,
 * as two tabs that each hold a WebViewFragment. onCreate reads the launch extras, picks the layout
 * and sets up the title bar. It then lets shouldShowTabs try guide mode, then ranking mode. Only
 * when neither applies does initAgentWeb create the WebView and bind WebAppInterface under
 * "android". The activity is registered with EventBus from onCreate to onDestroy, and receives
 * upload results and the page's back-override flag, which onBackPressed checks before WebView
 * history.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.data.Tab
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.dialog.QuestAlertDialog
import com.galvidex.springhalo.eventlistener.UploadExp
import com.galvidex.springhalo.eventlistener.UploadExpFail
import com.galvidex.springhalo.fragment.UserRoutineFragment
import com.galvidex.springhalo.fragment.WebViewFragment
import com.galvidex.springhalo.queue.ControlId
import com.galvidex.springhalo.queue.ControlType
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.ScoreDialogType
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.pixplicity.easyprefs.library.Prefs
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrInterface
import com.r0adkll.slidr.model.SlidrPosition
import kotlinx.android.synthetic.main.activity_msg.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * These values equal the literal extra keys used in getShowActivityIntent, showActivity and the
 * readers below. Those places use the literals, not the constants, so renaming a key means
 * changing both.
 */
const val KEY_WEB_URL = "k_display_url"
const val KEY_WEB_VIEW_TITLE = "k_title"
const val KEY_FULL_SCREEN = "k_full_screen"
const val KEY_IS_ROUTINE_GUIDE = "k_is_routine_guide"
const val KEY_IS_RANKING = "k_is_ranking"

//js调用native桥
const val APP_BRIDGE = "android"

/**
 * These match the extra keys change_user_info, enable_slide_back, hide_action_bar and
 * enable_new_page. WebAppInterface reads CHANGE_USER_INFO from the launch intent.
 */
const val CHANGE_USER_INFO = "change_user_info"
const val ENABLE_SLIDE_BACK = "enable_slide_back"
const val SHOW_TITLE_BAR = "show_title_bar"
const val HIDE_ACTION_BAR = "hide_action_bar"
const val ENABLE_NEW_PAGE = "enable_new_page"

class WebViewActivity : AppCompatActivity() {

    private var fullScreen: Boolean = false //是否全屏显示由初始启动的Intent携带携带
    /**
     * Stays null in tab mode, because initAgentWeb is not called there; every use of it is
     * null-safe.
     */
    private var agentWeb: AgentWeb? = null
    /**
     * Set by overRide from the page's overRideBackBtn call and read by onBackPressed.
     */
    private var jsOverride: Boolean = false

    private var hideActionBar: Boolean = false;
    /**
     * Created in initAgentWeb and handed to WebAppInterface, so the page can lock or unlock
     * swipe-back.
     */
    private var slidrInterface: SlidrInterface? = null

    /**
     * Read from tracker_id and attached to the guide tabs' click logs.
     */
    private var tracker: String? = ""

    companion object {
        /**
         * Puts the same extras as showActivity, for callers that need the Intent itself; the two
         * lists must stay in step. Because url and title default to "", those extras are never
         * null when launched through either helper.
         */
        fun getShowActivityIntent(
            context: Context?,
            url: String = "",
            title: String? = "",
            fullScreen: Boolean = false,
            isGuideType: Boolean = false,
            isRankingType: Boolean = false,
            routineId: String? = "",
            phaseId: String? = "",
            tracker: String? = "",
            hideActionBar: Boolean = false,
            changeUserInfo: Boolean = false,
            enableSlideBack: Boolean = true,
            newPageMode: Boolean = false
        ): Intent {
            val intent = Intent(context, WebViewActivity::class.java);
            intent.putExtra("k_display_url", url);
            intent.putExtra("k_title", title);
            intent.putExtra("k_full_screen", fullScreen);
            intent.putExtra("k_is_routine_guide", isGuideType);
            intent.putExtra("k_is_ranking", isRankingType);
            intent.putExtra("routine_id", routineId);
            intent.putExtra("routine_phase_id", phaseId);
            intent.putExtra("tracker_id", tracker);
            intent.putExtra("hide_action_bar", hideActionBar);
            intent.putExtra("change_user_info", changeUserInfo);
            intent.putExtra("enable_slide_back", enableSlideBack);
            intent.putExtra("enable_new_page", newPageMode);
            return intent;
        }

        /**
         * 显示某个url
         * @param context Context
         * @param url String
         * @param title String
         * @param fullScreen Boolean
         */
        fun showActivity(
            context: Context?,
            url: String = "",
            title: String? = "",
            fullScreen: Boolean = false,
            isGuideType: Boolean = false,
            isRankingType: Boolean = false,
            routineId: String? = "",
            phaseId: String? = "",
            tracker: String? = "",
            hideActionBar: Boolean = false,
            changeUserInfo: Boolean = false,
            enableSlideBack: Boolean = true,
            newPageMode: Boolean = false
        ) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("k_display_url", url)
            intent.putExtra("k_title", title)
            intent.putExtra("k_full_screen", fullScreen)
            intent.putExtra("k_is_routine_guide", isGuideType)
            intent.putExtra("k_is_ranking", isRankingType)
            intent.putExtra("routine_id", routineId)
            intent.putExtra("routine_phase_id", phaseId)
            intent.putExtra("tracker_id", tracker)
            intent.putExtra("hide_action_bar", hideActionBar)
            intent.putExtra("change_user_info", changeUserInfo)
            intent.putExtra("enable_slide_back", enableSlideBack)
            intent.putExtra("enable_new_page", newPageMode)
            // Started through ActivityUtils; context is only used to build the Intent.
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * 配置AgentWeb
     */
    private fun configureWebSettings(): AbsAgentWebSettings {
        val instance = AbsAgentWebSettings.getInstance()
        // Media may autoplay without a user gesture, and mixed content is allowed. Both settings
        // go through null-safe calls, so they apply only if webSettings already exists.
        instance.webSettings?.mediaPlaybackRequiresUserGesture = false
        instance.webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        return instance
    }

    /**
     * 教学视频组
     */
    private fun showRoutineGuide(): Boolean {
        // When the flag is false, nothing in the layout changes and false is returned.
        val isGuideType = intent.getBooleanExtra("k_is_routine_guide", false)
        if (isGuideType) {
            // If routine_id is absent, the string templates below put "null" into both URLs.
            val routineId = intent.getStringExtra("routine_id")
            app_title_bar.showTabLayout(isGuideType)
            val guideTab = tab_layout.newTab()
            guideTab.text = "教学"
            guideTab.tag = "guide"

            val reviewTab = tab_layout.newTab()
            reviewTab.text = "点评"
            reviewTab.tag = "review"

            tab_layout.addTab(guideTab, 0)
            tab_layout.addTab(reviewTab, 1)

            htab_viewpager.visibility = View.VISIBLE
            content_ll.visibility = View.GONE

            // Two tabs load the same page for one routine: videoType=1 for teaching and
            // videoType=2 for reviews. The ids "0" and "1" key the adapter's fragment cache.
            val pagerAdapter =
                ScreenSlidePagerAdapter(
                    supportFragmentManager,
                    mutableListOf<Tab>(
                        Tab(
                            "0",
                            "教学",
                            "https://h5.app.example/src/views/clockinTeachVideos.html?routineId=$routineId&videoType=1"
                        ),
                        Tab(
                            "1",
                            "点评",
                            "https://h5.app.example/src/views/clockinTeachVideos.html?routineId=$routineId&videoType=2"
                        )
                    )
                )
            htab_viewpager.adapter = pagerAdapter

            tab_layout.setupWithViewPager(htab_viewpager)
            // Each tab selection logs a click with the routine id, the tracker and the control id
            // for that tab.
            tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let {
                        when (it.position) {
                            0 -> {
                                FireLog.recordEvent(
                                    routineId,
                                    ItemType.ROUTINE.value,
                                    LogChannel.ROUTINE_ALL_GUIDE_VDIEO.value,
                                    tracker, ControlId.TAB_ROUTINE_TEACH.value,
                                    ControlType.TAB.value,
                                    action = LogAction.CLK_CONTROL
                                )
                            }
                            1 -> {
                                FireLog.recordEvent(
                                    routineId,
                                    ItemType.ROUTINE.value,
                                    LogChannel.ROUTINE_ALL_GUIDE_VDIEO.value,
                                    tracker, ControlId.TAB_ROUTINE_ALL_VIDEO_COMMENT.value,
                                    ControlType.TAB.value,
                                    action = LogAction.CLK_CONTROL
                                )
                            }
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })
            // Opens on the second tab (点评), scrolling smoothly.
            htab_viewpager.setCurrentItem(1, true)
        }

        return isGuideType
    }

    private fun showRanking(): Boolean {
        val isRankingData = intent.getBooleanExtra("k_is_ranking", false)
        if (isRankingData) {
            val routineId = intent.getStringExtra("routine_id")
            val routinePhaseId = intent.getStringExtra("routine_phase_id")
            app_title_bar.showTabLayout(isRankingData)
            val routineRankTab = tab_layout.newTab()
            routineRankTab.text = "期榜"
            routineRankTab.tag = "routine_rank"

            val totalRankTab = tab_layout.newTab()
            totalRankTab.text = "总榜"
            totalRankTab.tag = "total_rank"

            tab_layout.addTab(routineRankTab, 0)
            tab_layout.addTab(totalRankTab, 1)

            // phaseId is appended only when non-empty. With routineId r1 and no phase, the query
            // is "routineId=r1&rankType=0"; with phase p2 it is
            // "routineId=r1&rankType=0&phaseId=p2".
            val routineRankUrl = "https://h5.app.example/src/views/clockinRank.html?routineId=$routineId&rankType=0" +
                    if (StringUtils.isEmpty(routinePhaseId))
                        ""
                    else
                        "&phaseId=$routinePhaseId"

            val totalRankUrl = "https://h5.app.example/src/views/clockinRank.html?routineId=$routineId&rankType=1"

            htab_viewpager.visibility = View.VISIBLE
            content_ll.visibility = View.GONE

            val pagerAdapter =
                ScreenSlidePagerAdapter(
                    supportFragmentManager,
                    mutableListOf<Tab>(
                        Tab("0", "期榜", routineRankUrl),
                        Tab("1", "总榜", totalRankUrl)
                    )
                )
            htab_viewpager.adapter = pagerAdapter

            // Unlike guide mode, no selection logging is attached and the pager stays on its first
            // tab.
            tab_layout.setupWithViewPager(htab_viewpager)
        }

        return isRankingData
    }

    private fun shouldShowTabs(): Boolean {
        var isTabPage = false

        if (showRoutineGuide()) isTabPage = true
        // 教学视频组已显示时不再检查榜单
        if (!isTabPage && showRanking()) isTabPage = true

        // True means the tab layout is in use, so onCreate skips creating a standalone WebView.
        return isTabPage
    }

    /**
     * Slidr must be attached before WebAppInterface is constructed, because the interface receives
     * slidrInterface at that moment. The swipe starts from the left edge and uses a distance
     * threshold of 0.25 and a velocity threshold of 2400.
     */
    private fun initAgentWeb() {
        // 初始化侧滑返回
        slidrInterface = Slidr.attach(
            this,
            SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .sensitivity(1f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.8f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400f)
                .distanceThreshold(0.25f)
                .build()
        )

        // 未开启侧滑返回时锁定
        if (!intent.getBooleanExtra("enable_slide_back", true))
            // Locked only when the extra is explicitly false; a missing extra counts as true.
            slidrInterface?.lock()

        // A null title falls back to the push_title preference, then to the app name. The helpers
        // always put a title, so their default "" gives an empty title, not the fallback.
        if (intent.getStringExtra("k_title") != null) {
            app_title_bar.titleTv.text = intent.getStringExtra("k_title")
        } else {
            app_title_bar.titleTv.text = Prefs.getString("push_title", getString(R.string.app_name))
        }

        // Same rule for the URL: the push_web_url preference, defaulting to "", is used only when
        // the extra is null.
        if (intent.getStringExtra("k_display_url") != null) {
            intent.getStringExtra("k_display_url")!!
        } else {
            Prefs.getString("push_web_url", "")
        }.also {
            LogUtils.i("加载：$it")
            // The WebView fills content_ll. AppWebViewClient receives the first URL, this activity
            // and the enable_new_page flag. The bridge object is added before go(it) loads the
            // page.
            agentWeb = AgentWeb.with(this)
                .setAgentWebParent(
                    content_ll,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                .useDefaultIndicator()
                .setAgentWebWebSettings(configureWebSettings())
                .setWebViewClient(
                    AppWebViewClient(
                        it,
                        this,
                        intent.getBooleanExtra("enable_new_page", false)
                    )
                )
                .setWebChromeClient(AppChromeClient(app_title_bar))
                .addJavascriptInterface(
                    "android",
                    WebAppInterface(this, app_title_bar, intent, slidrInterface)
                )
                .createAgentWeb()
                .ready()
                .go(it)
        }
    }

    private fun initTitleBar() {
        // With the bar hidden, ImmersionBar gives a white status bar with dark icons, and
        // fitsSystemWindows keeps content below it.
        if (hideActionBar) {
            app_title_bar.visibility = View.GONE
            ImmersionBar.with(this).run {
                statusBarColor(R.color.app_white)
                statusBarDarkFont(true)
                fitsSystemWindows(true)
                init()
            }
        } else {
            app_title_bar.visibility = View.VISIBLE
            setSupportActionBar(app_title_bar)
            app_title_bar.setActionBarListener(object : AppTitleBar.ActionBarListener {
                override fun onHolderClick(v: View) {

                }

                // The title bar's back arrow follows the same order as the system back key: page
                // override, then history, then finish.
                override fun onBackClick(v: View) {
                    onBackPressed()
                }

                override fun onMenuClick(v: View) {

                }
            })
        }
    }

    // 上传后续处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getUploadResult(data: UploadExp) {
        // A null respData does nothing. Positive publish points show QuestAlertDialog with both
        // point values; zero or fewer show the success toast.
        data.respData?.run {
            if (publishDocumentPoints > 0) {
                QuestAlertDialog.newInstance(
                    ScoreDialogType.POST_CONTENT,
                    publishDocumentPoints,
                    recommendPoints
                ).show(supportFragmentManager, "tag_quest_dialog")
            } else {
                ToastUtils.showShort(StringUtils.getString(R.string.publish_hint_upload_success))
            }
        }
    }

    override fun onBackPressed() {
        // Checked first, so while the page overrides back, WebView history and finish() are never
        // reached.
        if (jsOverride) {
            //当js拦击了即认为页面已经处理好了，不需要再返回了
            agentWeb?.jsAccessEntrace?.quickCallJs("onBackPressed");
            return
        }
        // In tab mode agentWeb is null, so this is false and the activity finishes.
        if (agentWeb?.webCreator?.webView?.canGoBack() == true) {
            agentWeb?.back();
            return
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        fullScreen = intent.getBooleanExtra("k_full_screen", false)

        hideActionBar = intent.getBooleanExtra("hide_action_bar", false)

        // Must come before initTitleBar and the tab or web setup, which reach views through the
        // synthetic imports of activity_msg.
        setContentView(if (fullScreen) R.layout.web_layout else R.layout.activity_msg)

        initTitleBar()

        // Infix and binds tighter than !=, so this tests whether the masked FLAG_DEBUGGABLE bit is
        // non-zero. The static call below affects every WebView in the process.
        val isDebuggable = 0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        if (isDebuggable) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Read before the tabs are built; the guide tab listener reads this field on each click.
        tracker = intent.getStringExtra("tracker_id")

        if (!shouldShowTabs()) {
            initAgentWeb()
        }
    }

    override fun onDestroy() {
        // Forwards the WebView lifecycle when one exists, then unregisters from EventBus before
        // super.onDestroy.
        agentWeb?.webLifeCycle?.onDestroy();
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause();
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume();
        super.onResume()
    }

    inner class ScreenSlidePagerAdapter(
        fm: FragmentManager,
        var tabs: List<Tab>
    ) : FragmentStatePagerAdapter(fm) {
        /**
         * Maps a position to its Tab, and tabMap records which positions already have a fragment.
         */
        private var tabMap: HashMap<Int, Tab> = hashMapOf()

        /**
         * Keyed by Tab.id, so tab ids must be unique or two positions would share one fragment.
         */
        private var fragmentMap: HashMap<String, WebViewFragment> = hashMapOf()

        override fun getCount(): Int = tabs.size

        fun clearFragmentCache() {
            tabMap = hashMapOf()
            fragmentMap = hashMapOf()
        }

        /**
         * 设置平铺Fragment
         * @param position Int
         * @return Fragment
         */
        override fun getItem(position: Int): Fragment {
            // The first call for a position creates a WebViewFragment from the tab id, the current
            // user id and the URL, then caches it. Later calls for the same position return that
            // cached instance. For example, calling getItem(1) twice creates the fragment for tab
            // "1" only once.
            return if (tabMap.containsKey(position)) {
                fragmentMap[tabMap[position]!!.id]!!
            } else {
                tabMap[position] = tabs[position]
                WebViewFragment.newInstance(
                    tabs[position].id,
                    UserManager.getUser().id,
                    tabs[position].url
                ).apply {
                    fragmentMap[tabs[position].id] = this
                }
            }
        }

        /**
         * 确认和刷新数据状态
         * @param object Any
         * @return Int
         */
        override fun getItemPosition(`object`: Any): Int {
            // Empty tabs return POSITION_NONE. A fragment that is not a UserRoutineFragment stays
            // unchanged. A UserRoutineFragment whose userTag no longer equals the current user id
            // returns POSITION_NONE, so the pager rebuilds it after notifyDataSetChanged.
            if (tabs.isEmpty()) {
                return POSITION_NONE
            }
            val userRoutineFragment = `object` as? UserRoutineFragment ?: return POSITION_UNCHANGED
            if (userRoutineFragment.userTag != UserManager.getUser().id) {
                return POSITION_NONE
            }
            return POSITION_UNCHANGED
        }

        /**
         * 页面的Title
         * @param position Int
         * @return CharSequence?
         */
        override fun getPageTitle(position: Int): CharSequence? {
            // setupWithViewPager labels the tabs from these names.
            return tabs[position].name
        }
    }

    // 提交成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadSuccess(result: UploadingEXP) {

    }

    @Subscribe
    fun overRide(data: IsOverRide) {
        // With no threadMode this runs on the posting thread, which is the WebView bridge thread
        // when posted from overRideBackBtn; onBackPressed reads the field on the main thread.
        this.jsOverride = data.isOverRide
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uploadExpFail(data: UploadExpFail) {
        // Upload failures only show the error toast, and the page stays open.
        ToastUtils.showShort(StringUtils.getString(R.string.publish_hint_upload_error))
    }

}
