/*
 * Plays a vertically paged feed of videos by pairing a RecyclerView, paged by PagerLayoutManager,
 * with one AliPlayer list player that holds a URL for each item, keyed by videoId. videoList, the
 * adapter and the player's URL list are kept in the same order: list responses are prepended or
 * appended, and page selection calls moveTo with the selected videoId so that autoplay starts it.
 * selectedPosition is the shared index that player callbacks, lifecycle methods and logging all
 * read, and isPlaying tracks whether the player is running. EventBus events update follow,
 * bookmark and comment state in place. Pausing, page release, looping, completion and stopping
 * each send a PAUSE log with playDuration.
 */
package com.galvidex.springhalo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aliyun.apsara.alivclittlevideo.view.video.videolist.PagerLayoutManager
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.adapter.CustomItemClickListener
import com.galvidex.springhalo.adapter.OnPageChangedListener
import com.galvidex.springhalo.adapter.VideoPlayerAdapter
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.customview.FloatingWidget
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.data.VideoExp
import com.galvidex.springhalo.eventlistener.AddCommentEvent
import com.galvidex.springhalo.eventlistener.BookmarkDoc
import com.galvidex.springhalo.eventlistener.CanceledBookmarkDoc
import com.galvidex.springhalo.eventlistener.CloseDoc
import com.galvidex.springhalo.eventlistener.FollowUserEvent
import com.galvidex.springhalo.eventlistener.ReadExpFinished
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.exception.ResNotFoundException
import com.galvidex.springhalo.fragment.DeleteComment
import com.galvidex.springhalo.fragment.VideoReply
import com.galvidex.springhalo.fragment.share.ShareAndReportFragment
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.VideoPlayerPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.GuideControlTimer
import com.galvidex.springhalo.utils.GuideType
import com.galvidex.springhalo.utils.GuideUtil
import com.galvidex.springhalo.utils.QuestHelper
import com.galvidex.springhalo.view.VideoPlayView
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.activity_video_player.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Intent extra keys. loadIntentData and getShowActivityIntent write and read the same keys as
 * string literals.
 */
const val USER_ID_MAN = "user_id_load"
const val LIST_TYPE = "list_type"
const val ACTION = "load_action"
const val SHOW_COMMENT = "show_comment"

class VideoPlayerActivity : BaseActivity<VideoPlayView, VideoPlayerPresenter>(),
    VideoPlayView, SurfaceHolder.Callback2 {
    /**
     * Set true by startPlaybackAt, by autoplay start and by loop start. Set false by
     * pausePlaybackAt and by completion. onItemClick, onPause, onResume and finish branch on it.
     */
    private var isPlaying: Boolean = false
    /**
     * Raw VideoListType value from the intent, passed to every list request. INDEX_RECOMMEND_POOL
     * also makes each request send its anchor id as documentId.
     */
    private var listType: Int = 0
    /**
     * Blocks a second load-more request while one is pending. onLoadMoreVideo and showError clear
     * it.
     */
    private var isLoadingMore: Boolean = false
    private var progressDialog: Dialog? = null
    /**
     * Index of the page the player is on. Most callbacks read videoList at this index, and
     * prependVideos shifts it so that it keeps pointing at the same item.
     */
    private var selectedPosition: Int = 0
    /**
     * Passed to the adapter at construction. Each change here is followed by an adapter notify
     * call or a direct update of a holder's view.
     */
    private var videoList: ArrayList<VideoExp> = ArrayList()
    /**
     * The last CurrentPosition value the player reported, kept as text and sent as duration in
     * each PAUSE log.
     */
    private var playDuration: String = "0"
    /**
     * Set from listTraceId when a page is reported, then replaced by the item's tracker once its
     * video starts rendering.
     */
    private var trackerId = ""
    /**
     * shareId of the reported page, handed to the share dialog.
     */
    private var shareId = ""
    /**
     * Action of the first list request. It stays "initial" unless the intent carries load_action.
     */
    private var loadAction = "initial"
    private var userIdLoad = ""
    private var routineId = ""
    /**
     * True until the first list response arrives. showError uses it to choose between a
     * full-screen empty cover and a toast.
     */
    private var isFirstLoad = true
    private var currentPosition: Int = -1
    /**
     * Records the trace id and share id of the selected page for later logs and for the share
     * dialog.
     */
    private val pageChangedListener = object : OnPageChangedListener {
        override fun onPageChanged(position: Int) {
            LogUtils.e("position:$position")
            // The adapter also reports pages it only prefetches or revalidates, so only the page
            // the layout manager has selected is taken; onPageSelected reports each new one.
            // currentPosition stays -1 until the first page is reported and is used only for the
            // comment guide and the no-more-video notice.
            if (position != selectedPosition) return
            currentPosition = position
            trackerId = videoList[position].listTraceId
            shareId = videoList[position].shareId
        }

    }
    /**
     * A tap toggles the tapped position between pause and play, using isPlaying as the current
     * state.
     */
    private val adapter = VideoPlayerAdapter(videoList, this, pageChangedListener, object : CustomItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            LogUtils.e("onItemClick:$position")
            if (isPlaying) {
                pausePlaybackAt(position)
            } else {
                startPlaybackAt(position)

            }
        }
    })

    //创建播视频辅助类实例
    private var aliPlayer = AliPlayerFactory.createAliListPlayer(Muying.instance)

    /**
     * Moves the list one page at a time and reports init, release and selection through the
     * listener set in initView.
     */
    private val layoutManager = PagerLayoutManager(this)

    override fun createPresenter(): VideoPlayerPresenter {
        return VideoPlayerPresenter(this)
    }

    companion object {

        /**
         * Empty routineId, docId and channel are left out, so loadIntentData reads null and keeps
         * its defaults. load_action and user_id_load are never put here, so such launches load
         * with action "initial" and an empty userId. Without a docId, the first request uses the
         * stored push_id instead.
         */
        fun getShowActivityIntent(
            context: Context,
            routineId: String = "",
            docId: String = "",
            list: Int = 0,
            channel: String = "",
            showComment: Boolean = false
        ): Intent {
            return Intent(context, VideoPlayerActivity::class.java)
                .apply {
                    putExtra("list_type", list)
                    if (!StringUtils.isEmpty(routineId)) {
                        putExtra("routine_id", routineId)
                    }
                    if (!StringUtils.isEmpty(docId)) {
                        putExtra("id", docId)
                    }
                    if (!StringUtils.isEmpty(channel)) {
                        putExtra("channel_from", channel)
                    }
                    putExtra("show_comment", showComment)
                }
        }

        fun openActivity(
            context: Context,
            routineId: String = "",
            docId: String = "",
            list: Int,
            channel: String = "",
            showComment: Boolean = false
        ) {
            val intent = getShowActivityIntent(context, routineId, docId, list, channel, showComment)
            ActivityUtils.startActivity(intent)
        }

    }

    override fun createView(): Int {
        return R.layout.activity_video_player;
    }

    override fun initView() {

        // Registers the @Subscribe methods below to receive follow, bookmark, comment and close
        // events on the main thread.
        EventBus.getDefault().register(this)

        app_title_bar.showMenu(false)

        app_title_bar.setActionBarListener(object : AppTitleBar.ActionBarListener {
            override fun onHolderClick(v: View) {

            }

            override fun onMenuClick(v: View) {
                showShareDialog()
            }

            override fun onBackClick(v: View) {
                finish()
            }
        })

        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK

        video_rv.layoutManager = layoutManager
        video_rv.adapter = adapter

        val surfaceView =
            findViewById<SurfaceView>(R.id.player_sv)
        // The activity itself is the surface callback: surfaceCreated gives the player its display
        // and surfaceDestroyed detaches it.
        surfaceView.getHolder().addCallback(this)

        //循环播放, true：循环, false：单次播放
        aliPlayer.isLoop = true
        //设置自动播放模式 true：自动播放 false：手动播放。
        aliPlayer.setAutoPlay(true)

        // Asks the list player to keep two sources preloaded.
        aliPlayer.setPreloadCount(2)
        //设置AliPlayer的回调接口OnInfoListener。
        aliPlayer.setOnInfoListener(object : IPlayer.OnInfoListener {
            override fun onInfo(infoBean: InfoBean?) {
                infoBean?.let {
                    // When autoplay starts a source after moveTo, playback is marked as running,
                    // the cover and play button are hidden, and the view quest starts for the
                    // selected item.
                    if (it.code == InfoCode.AutoPlayStart) {
                        isPlaying = true
                        hideCoverAndControls()
                        val countDownView: FloatingWidget = findViewById(R.id.counter_view_fw)
                        QuestHelper.startUserViewQuest(videoList[selectedPosition].id, countDownView, true)
                    }

                    if (it.code == InfoCode.CurrentPosition) {
                        // Keeps the latest reported position so that PAUSE logs tell how far the
                        // video got.
                        playDuration = it.extraValue.toString()

                    }

                    // With looping on, each restart counts as a finished view: the quest upload
                    // runs, the repeat guide is checked against score_btv, and a PAUSE log is sent
                    // for the pass that just ended.
                    if (it.code == InfoCode.LoopingStart) {
                        isPlaying = true
                        LogUtils.i("LoopingStart！！！！")
                        val expId = videoList[selectedPosition].id
                        uploadViewFinished(expId)
                        GuideUtil.checkGuide(null, GuideType.VIDEO_REPEAT_PLAY_NEXT,
                            this@VideoPlayerActivity, score_btv
                        )
                        val param = hashMapOf<String, Any>()
                        val map = hashMapOf<String, Any>()
                        //id
                        map["itemId"] = expId
                        //渠道
                        map["channel"] = LogChannel.EXP_DETAIL.value
                        //traceid
                        map["tracker"] = trackerId
                        //播放时长
                        map["duration"] = playDuration
                        //视频时长
                        map["videoLength"] = aliPlayer.duration.toString()
                        param["content"] = map

                        FireLog.logData(LogAction.PAUSE, param)
                    }
                }
            }

        })

        aliPlayer.setOnRenderingStartListener(object : IPlayer.OnRenderingStartListener {
            override fun onVideoRenderingStart() {
                // Hides the cover once frames render. The holder is null when the selected page is
                // not laid out, and then only the tracker update and logging run.
                val holder = video_rv.findViewHolderForAdapterPosition(selectedPosition)
                if (holder != null) {
                    val vh = holder as VideoPlayerAdapter.VideoPlayVH
                    val itemView = holder.itemView
                    val coverImageView: ImageView =
                        itemView.findViewById(R.id.video_cover_iv)
                    coverImageView.visibility = View.GONE
                }
                // Replaces the listTraceId set on page change with the item's tracker, for this
                // READ event and for later logs.
                trackerId = videoList[selectedPosition].tracker

                FireLog.recordEvent(
                    videoList[selectedPosition].id, ItemType.VIDEO.value,
                    LogChannel.EXP_DETAIL.value, trackerId,
                    action = LogAction.READ
                )
                // Restarts the guide timer of the selected page now that its video is visible.
                resetCurrentGuideTimer()
            }

            override fun onAudioRenderingStart() {

            }

            override fun onSubtitleRenderingStart() {

            }

        })

        aliPlayer.setOnCompletionListener(object : IPlayer.OnCompletionListener {
            override fun onCompletion() {
                // Completion records the finished view and sends a PAUSE log, in the same way a
                // loop restart does.
                isPlaying = false
                val expId = videoList[selectedPosition].id
                uploadViewFinished(expId)

                val param = hashMapOf<String, Any>()
                val map = hashMapOf<String, Any>()
                //id
                map["itemId"] = expId
                //渠道
                map["channel"] = LogChannel.EXP_DETAIL.value
                //traceid
                map["tracker"] = trackerId
                //播放时长
                map["duration"] = playDuration
                //视频时长
                map["videoLength"] = (aliPlayer.duration / 1000).toString()
                param["content"] = map

                FireLog.logData(LogAction.PAUSE, param)
            }
        })

        layoutManager.setOnViewPagerListener(object : PagerLayoutManager.OnViewPagerListener {
            override fun onInitComplete() {
                // Starts the item at selectedPosition once the first page is laid out. videoList
                // must already be non-empty, or the index lookup throws.
                aliPlayer.moveTo(videoList[selectedPosition].videoId)
            }

            override fun onPageRelease(isNext: Boolean, position: Int) {
                LogUtils.i("onPageRelease:$position")

                // position is the released page, so this log uses that item's own tracker instead
                // of trackerId.
                val expId = videoList[position].id

                if (isNext) {
                    //if client is in last reading position, then show toast
                    if (ContentHelper.isRecordLastReadFeed(expId)) {
                        ToastUtils.getDefaultMaker().setGravity(Gravity.TOP, 0, ConvertUtils.dp2px(20f))
                        ToastUtils.showLong(getString(R.string.last_read_toast_str))
                        ContentHelper.removeLastReadFeedMark()
                    }
                }

                val param = hashMapOf<String, Any>()
                val map = hashMapOf<String, Any>()
                //id
                map["itemId"] = expId
                //渠道
                map["channel"] = LogChannel.EXP_DETAIL.value
                //traceId
                map["tracker"] = videoList[position].tracker
                //播放时长
                map["duration"] = playDuration
                //视频时长
                map["videoLength"] = aliPlayer.duration.toString()
                param["content"] = map

                FireLog.logData(LogAction.PAUSE, param)
            }

            override fun onPageSelected(position: Int, isLast: Boolean, isPullDown: Boolean) {

                LogUtils.e("onPageSelected:$position---isLast:$isLast")
                //此处需要移除编辑草稿数据的
                Prefs.remove("comment_draft")
                // selectedPosition must be set before onPageChanged, because that listener ignores
                // any position other than selectedPosition.
                selectedPosition = position
                pageChangedListener.onPageChanged(position)
                // Switches the list player to this item's source. Autoplay is on, so it starts
                // without a start() call.
                aliPlayer.moveTo(videoList[position].videoId)
                // Reaching the last item requests more, unless a request is pending or the gesture
                // was a pull-down. For example, with 10 items, selecting index 9 requests more
                // anchored on item 9's id.
                if (position == videoList.size - 1 && !isLoadingMore && !isPullDown) {
                    val expId = videoList[videoList.size - 1].id
                    isLoadingMore = true
                    presenter.loadMoreVideo(
                        id = expId,
                        userId = userIdLoad,
                        list = listType,
                        routineId = routineId,
                        documentId = if (isSpecialListType()) expId else ""
                    )
                }
                // Marks the guide on the newly selected page as read.
                markCurrentGuideAsRead()
            }

        })

    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {

    }

    override fun onDisconnected() {

    }

    override fun initData() {
        //创建progress dialog
        progressDialog = Dialog(this@VideoPlayerActivity, R.style.progress_dialog)
        progressDialog?.let { dialog ->
            dialog.setContentView(R.layout.loading_progress_dialog)
            dialog.window?.setBackgroundDrawableResource(R.color.transparent)
            dialog.show()
        }
        // Reads the extras and issues the first list request.
        loadIntentData()

        refresh_view.setColorSchemeResources(R.color.colorAccent)
        refresh_view.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh is anchored on the first item's id with action "refresh". An empty
                // list has no anchor, so the spinner is simply stopped.
                if (videoList.size > 0) {
                    presenter.getVideoListData(
                        videoList[0].id, "refresh",
                        userId = userIdLoad,
                        list = listType,
                        routineId = routineId,
                        documentId = if (isSpecialListType()) videoList[0].id else ""
                    )
                } else {
                    refresh_view.isRefreshing = false
                }
            }
        })

        aliPlayer.setOnPreparedListener(object : IPlayer.OnPreparedListener {
            override fun onPrepared() {
                LogUtils.i("播放准备完毕")

                // The dialog shown in initData is dismissed by the first prepared source, or when
                // the first load fails or is empty.
                progressDialog?.let { dialog ->
                    dialog.cancel()
                }
            }
        })
    }

    private fun startPlaybackAt(position: Int) {
        if (videoList.isEmpty() || position > videoList.size) {
            return
        }

        // Resumes the player and hides the tapped item's play button and cover. Holders that are
        // not laid out come back null and are skipped.
        aliPlayer.start()
        isPlaying = true
        //隐藏播放按钮
        val holder = video_rv.findViewHolderForAdapterPosition(position)

        holder?.itemView?.findViewById<ImageButton>(R.id.play_control_iv)
            ?.visibility = View.GONE
        //隐藏封面
        val coverHolder = video_rv.findViewHolderForAdapterPosition(position)
        coverHolder?.itemView?.findViewById<ImageView>(R.id.video_cover_iv)
            ?.visibility = View.GONE

        //恢复运行闯关任务
        QuestHelper.resumeCountDown(
            videoList[position].id,
            findViewById(R.id.counter_view_fw)
        )
    }

    private fun pausePlaybackAt(position: Int) {
        if (videoList.isEmpty() || position > videoList.size) {
            return
        }

        // Pausing shows the play button again and stops the quest countdown before the log is
        // sent.
        aliPlayer.pause()
        isPlaying = false

        //显示播放按钮
        video_rv.findViewHolderForAdapterPosition(position)
            ?.itemView
            ?.findViewById<ImageButton>(R.id.play_control_iv)
            ?.visibility = View.VISIBLE

        //暂停跟踪浏览的文档
        QuestHelper.pauseCountDown(findViewById(R.id.counter_view_fw))

        // Logs the selected item rather than the position argument, with its trackerId.
        val param = hashMapOf<String, Any>()
        val map = hashMapOf<String, Any>()
        //id
        map["itemId"] = videoList[selectedPosition].id
        //渠道
        map["channel"] = LogChannel.EXP_DETAIL.value
        //traceId
        map["tracker"] = trackerId
        //播放时长
        map["duration"] = playDuration
        //视频时长
        map["videoLength"] = aliPlayer.duration.toString()
        param["content"] = map

        FireLog.logData(LogAction.PAUSE, param)
    }

    /**
     * Restarts the guide timer on the selected page's holder. The holder is null when that page is
     * not laid out, and the adapter receives it as is.
     */
    private fun resetCurrentGuideTimer() {
        if (selectedPosition < 0 || selectedPosition > videoList.size) return
        val holder = video_rv.findViewHolderForAdapterPosition(selectedPosition)
        adapter.resetGuideTimer(holder)
    }

    /**
     * Only INDEX_RECOMMEND_POOL (value 8) counts. For it, requests send the anchor id as
     * documentId, and running out of videos is reported on the page instead of in a toast.
     */
    private fun isSpecialListType(): Boolean {
        return listType == VideoListType.INDEX_RECOMMEND_POOL.value
    }

    /**
     * Passes the selected page's holder, possibly null, to the adapter so that its guide is marked
     * as read.
     */
    private fun markCurrentGuideAsRead() {
        if (selectedPosition < 0 || selectedPosition > videoList.size) return
        val holder = video_rv.findViewHolderForAdapterPosition(selectedPosition)
        adapter.markGuideAsRead(holder)
    }

    /**
     * Runs on finish: a visible score button is clicked, then the current guide is marked as read.
     */
    private fun finishGuides() {
        clickVisibleScoreButton()
        markCurrentGuideAsRead()
    }

    private fun clickVisibleScoreButton() {
        val scoreButton = score_btv
        if (scoreButton != null && scoreButton.visibility == View.VISIBLE) {
            scoreButton.performClick()
        }
    }

    /**
     * Pauses the player and opens the share-and-report sheet for the selected item.
     */
    private fun showShareDialog() {
        aliPlayer.pause()
        //分享
        val videoExp = videoList[selectedPosition]
        val exp_id = videoExp.id
        val title = videoExp.title
        // A missing cover passes an empty URL and a 0 × 0 size.
        val cover = videoExp.cover?.url ?: ""
        val width = videoExp.cover?.width ?: 0
        val height = videoExp.cover?.height ?: 0

        // The parameter is joined with "&", so shareUrl must already carry a query string.
        val shareUrl = videoExp.shareUrl + "&platform=2"

        val from_user = videoExp.user.id
        // isMine compares the item's author with the logged-in user.
        val isMine = from_user == UserManager.user.id
        val traceId = videoExp.tracker
        val nickName = videoExp.user.nickName
        val currentUserId = UserManager.user.id

        val status = videoExp.status
        val isBookmarked = videoExp.isBookmarked
        // 显示底部菜单，包括分享和举报
        val dialog = ShareAndReportFragment
            .newInstance(
                exp_id, true, cover, shareUrl, isMine, traceId, currentUserId, shareId, title,
                nickName, status, width, height, isBookmarked,
                ItemType.VIDEO.value, selectedPosition, LogChannel.EXP_DETAIL.value
            )

        dialog.show(supportFragmentManager, "tag_share_and_report_dialog")
    }

    private fun loadIntentData() {

        // Without list_type, the list is OTHER (0).
        listType = intent.getIntExtra("list_type", 0)

        val action = intent?.getStringExtra("load_action")
        action?.let {
            loadAction = it
        }

        val userIdLoadStr = intent?.getStringExtra("user_id_load")
        userIdLoadStr?.let {
            userIdLoad = it
        }

        val routineStr = intent?.getStringExtra("routine_id")

        routineStr?.let {
            routineId = it
        }

        // An explicit id anchors the first request. Otherwise the value stored under push_id is
        // used, and a READ event is recorded on the push channel.
        if (intent.getStringExtra("id") != null) {
            val id = intent.getStringExtra("id")!!
            presenter.getVideoListData(
                id, loadAction, userIdLoad, listType, routineId,
                documentId = if (isSpecialListType()) id else ""
            )
        } else {
            //push_id
            val pushId = Prefs.getString("push_id", "")
            presenter.getVideoListData(
                pushId, loadAction, userIdLoad, listType, routineId,
                documentId = if (isSpecialListType()) pushId else ""
            )

            FireLog.recordEvent(pushId, "", LogChannel.PUSH.value, "", action = LogAction.READ)
        }

    }

    /**
     * The loop stops at the first item whose author matches data.userId. That item gets the new
     * follow state and is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowUser(data: FollowUserEvent) {
        val iterator = videoList.iterator()
        var data_index = 0
        while (iterator.hasNext()) {
            val videoExp = iterator.next()
            if (videoExp.user.id == data.userId) {
                videoExp.user.isFollowing = data.isFollowing
                adapter.notifyItemChanged(data_index)
                // While playing, the selected page's cover and play button are hidden again after
                // the change notice.
                hideCoverAndControls()
                break
            }
            data_index++
        }

    }

    override fun onRefreshVideoData(data: List<VideoExp>) {
        // Any response, even an empty one, ends the first-load phase, so later errors show toasts
        // instead of the empty cover.
        isFirstLoad = false
        showEmptyState(false)
        refresh_view.isRefreshing = false

        // An empty result only stops the refresh spinner, closes the progress dialog and shows a
        // short toast.
        if (data.size == 0) {
            refresh_view.isRefreshing = false
            progressDialog?.cancel()
            ToastUtils.showShort("没有更多内容")
        } else {
            prependVideos(data)

            // The show_comment extra is read on every non-empty response, so each refresh sets
            // itemShowPosition back to 0.
            val show = intent.getBooleanExtra("show_comment", false)
            if (show) {
                adapter.itemShowPosition = 0
            }
            refresh_view.isRefreshing = false
            // Checks the watch-score guide after each non-empty response.
            checkScoreGuide()
        }

    }

    override fun onLoadMoreVideo(data: List<VideoExp>) {

        // isLoadingMore is cleared in both branches, so selecting the last page again will send
        // one more request.
        if (data.size == 0) {
            handleNoMoreVideo()
            isLoadingMore = false
        } else {
            // New items are appended to the list and to the player in the same order, so that
            // moveTo ids line up with positions.
            videoList.addAll(data)
            data.forEach {
                aliPlayer.addUrl(it.videoUrl, it.videoId)
            }
            adapter.notifyDataSetChanged()
            isLoadingMore = false
        }
    }

    override fun showError(e: Throwable) {
        // During the first load, errors replace the player with an empty cover of the matching
        // type. Later errors show a toast and stop the refresh spinner, except
        // ResNotFoundException, which shows nothing after the first load.
        if (e is ApiException) {
            if (isFirstLoad) {
                showEmptyState(true, EmptyType.SERVER_ERROR)
            } else {
                ToastUtils.showShort(e.displayMessage)
                refresh_view.isRefreshing = false
            }

        } else if (e is ResNotFoundException) {
            if (isFirstLoad) {
                showEmptyState(true, EmptyType.NO_DATA_FOUND)
            }

        } else if (e is NetWorkException) {
            if (isFirstLoad) {
                showEmptyState(true, EmptyType.NO_NET)
            } else {
                ToastUtils.showShort(e.displayMessage)
                refresh_view.isRefreshing = false
            }
        }
        // Every error, including other exception types, clears the load-more guard and closes the
        // progress dialog.
        isLoadingMore = false
        progressDialog?.cancel()
    }

    override fun surfaceRedrawNeeded(holder: SurfaceHolder?) {

    }

    override fun surfaceChanged(p0: SurfaceHolder?, format: Int, width: Int, height: Int) {
        // Redraws the player's output after the surface size or format changes.
        aliPlayer.redraw()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        if (holder != null) {
            aliPlayer.setDisplay(holder)
        }
    }

    override fun surfaceDestroyed(p0: SurfaceHolder?) {
        // Detaches the player from the surface that is being destroyed.
        aliPlayer.setDisplay(null)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePage(closeDoc: CloseDoc) {
        //关闭页面
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCommentEvent(data: AddCommentEvent) {
        // Only a comment with a result updates the add-comment guide, on the page at
        // currentPosition rather than selectedPosition.
        if (data.result != null) {
            if (currentPosition < 0 || currentPosition > videoList.size) return
            val holder = video_rv.findViewHolderForAdapterPosition(currentPosition)
            adapter.updateAddCommentGuide(holder)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWatchingFinished(data: ReadExpFinished) {
        //暂停跟踪浏览的文档
        QuestHelper.pauseCountDown(findViewById(R.id.counter_view_fw))
    }

    override fun onStop() {
        super.onStop()
        LogUtils.i("onStop")
        // Skipped when finishing, because finish() already paused, cleared the guide timers and
        // released the player.
        if (isFinishing) return
        // The try block also catches the IndexOutOfBoundsException that
        // videoList[selectedPosition] throws while the list is still empty.
        try {
            val param = hashMapOf<String, Any>()
            val map = hashMapOf<String, Any>()
            //id
            map["itemId"] = videoList[selectedPosition].id
            //渠道
            map["channel"] = LogChannel.EXP_DETAIL.value
            //traceId
            map["tracker"] = trackerId
            //播放时长
            map["duration"] = playDuration
            //视频时长
            map["videoLength"] = aliPlayer.duration.toString()
            param["content"] = map

            FireLog.logData(LogAction.PAUSE, param)
            clearGuideTimers()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)

        LogUtils.i("onPause")

        // A running video is paused here and restarted in onResume. Both paths go through the same
        // helpers, which log and move the quest countdown.
        if (selectedPosition < 0 || selectedPosition > videoList.size) return
        if (isPlaying) {
            pausePlaybackAt(selectedPosition)
        }
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.i("onRestart")
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
        LogUtils.i("onResume")
        if (selectedPosition < 0 || selectedPosition > videoList.size) return
        // On the first resume the list is still empty, so startPlaybackAt returns without
        // starting.
        if (!isPlaying) {
            startPlaybackAt(selectedPosition)

        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Limits dragging of the quest widget to between the bottom edge of the title bar and two
        // thirds of the screen height. For example, a 1920 px screen gives a lower limit of 1280.
        if (hasFocus) {
            //设置拖动约束
            val countDownView: FloatingWidget = findViewById(R.id.counter_view_fw)
            countDownView.setTopBottomLimitation(
                (app_title_bar.y + app_title_bar.height).toFloat(),
                ScreenUtils.getAppScreenHeight() / 3.0f * 2.0f
            )
        }

    }

    override fun finish() {
        // super.finish() runs first, so isFinishing is already true when onStop runs, and onStop
        // skips its log.
        super.finish()

        //把编辑的草稿删除
        Prefs.remove("comment_draft")

        // pausePlaybackAt still calls the player, so it has to run before release. It also logs
        // PAUSE for the current item.
        if (isPlaying) {
            pausePlaybackAt(selectedPosition)
        }
        aliPlayer.release()
        //记录position
        val countDownView: FloatingWidget = findViewById(R.id.counter_view_fw)
        // Saves the quest widget's position before the countdown is paused and the guide timers
        // are cleared.
        countDownView.recordPosition()
        //结束跟踪浏览的文档
        QuestHelper.pauseCountDown(findViewById(R.id.counter_view_fw))
        GuideControlTimer.stopAllAndClear()
        finishGuides()
        adapter.clearGuideTimer()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookmarkDoc(event: BookmarkDoc) {

        val iterator = videoList.iterator()
        var data_index = 0
        while (iterator.hasNext()) {
            val videoExp = iterator.next()
            if (videoExp.id == event.docid) {
                // Matches the first item with the event's docid, then flags it as bookmarked and
                // raises its count by one before rebinding it.
                videoExp.isBookmarked = true
                videoExp.bookmarkNum += 1
                adapter.notifyItemChanged(data_index)
                hideCoverAndControls()
                break
            }
            data_index++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCanceledBookmarkDoc(event: CanceledBookmarkDoc) {

        val iterator = videoList.iterator()
        var data_index = 0
        while (iterator.hasNext()) {
            val videoExp = iterator.next()
            if (videoExp.id == event.docid) {
                videoExp.isBookmarked = false
                // Mirrors onBookmarkDoc, clearing the flag and subtracting one.
                videoExp.bookmarkNum -= 1
                adapter.notifyItemChanged(data_index)
                hideCoverAndControls()
                break
            }
            data_index++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun increaseCommentNumber(event: VideoReply) {
        //事件中id
        val eventId = event.id

        val iterator = videoList.iterator()
        var data_index = 0
        while (iterator.hasNext()) {
            val expItem = iterator.next()
            if (expItem.id == eventId) {
                // Sets the count text directly on the holder, without notifyItemChanged. Nothing
                // is redrawn if the item's holder is not laid out.
                expItem.commentNum += 1
                video_rv.findViewHolderForAdapterPosition(data_index)?.itemView?.findViewById<TextView>(
                    R.id.comment_number_tv
                )?.text = expItem.commentNum.toString()

                break
            }
            data_index++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun decreaseCommentNumber(event: DeleteComment) {
        //事件中id
        val eventId = event.id

        val iterator = videoList.iterator()
        var data_index = 0
        while (iterator.hasNext()) {
            val expItem = iterator.next()
            if (expItem.id == eventId) {
                // Mirrors increaseCommentNumber for a deleted comment, subtracting one.
                expItem.commentNum -= 1
                video_rv.findViewHolderForAdapterPosition(data_index)?.itemView?.findViewById<TextView>(
                    R.id.comment_number_tv
                )?.text = expItem.commentNum.toString()
                break
            }
            data_index++
        }
    }

    private fun showEmptyState(show: Boolean = false, type: EmptyType = EmptyType.NO_DATA_FOUND) {

        // Showing the empty cover hides the video surface and gives the action bar a white
        // background with a dark back icon. Hiding it restores the transparent bar and the light
        // icon.
        player_sv.visibility = if (show) View.GONE else View.VISIBLE
        empty_cover_v.visibility = if (show) View.VISIBLE else View.GONE
        if (type == EmptyType.NO_NET) {
            empty_cover_v.setCoverType(type, false)
        } else {
            empty_cover_v.setCoverType(type, false)
        }

        if (show) {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                this.title = null
                this.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                this.setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_black, null))

            }

            window.statusBarColor = Color.BLACK

        } else {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                this.title = null
                this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this.setHomeAsUpIndicator(resources.getDrawable(R.drawable.back, null))

            }
            window.statusBarColor = Color.BLACK

        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            finish()
        }
        // Every menu item counts as handled, but only home also closes the page.
        return true
    }

    /**
     * 把新数据插到列表头部，并保持当前播放的位置
     */
    private fun prependVideos(data: List<VideoExp>) {
        if (videoList.isNotEmpty()) {
            // Prepending shifts the selection by the number of new items. For
            // example, 5 items with 2 selected and 3 prepended gives 2 + 3 = 5. On an empty
            // list the selection stays where it is.
            selectedPosition += data.size
        }
        videoList.addAll(0, data)
        // The player's list is rebuilt from the merged list, so its order matches videoList after
        // the insert.
        aliPlayer.clear()

        videoList.forEach {
            aliPlayer.addUrl(it.videoUrl, it.videoId)
        }

        adapter.notifyDataSetChanged()
        // Position 0 is never scrolled to. For example, an empty list receiving its first data
        // keeps 0, and no scroll happens.
        if (selectedPosition > 0) {
            video_rv.layoutManager?.scrollToPosition(selectedPosition)
        }
    }

    /**
     * Reports a finished view of expId to QuestHelper together with the quest widget.
     */
    private fun uploadViewFinished(expId: String) {
        QuestHelper.uploadUserViewFinished(expId, findViewById(R.id.counter_view_fw))
    }

    private fun clearGuideTimers() {
        adapter.clearGuideTimer()
    }

    /**
     * 播放中时隐藏当前条目的封面和播放按钮
     */
    private fun hideCoverAndControls() {
        // Does nothing while paused, so a paused item keeps its cover and play button.
        if (isPlaying) {
            if (selectedPosition < 0 || selectedPosition > videoList.size) return
            video_rv.findViewHolderForAdapterPosition(selectedPosition)
                ?.itemView
                ?.findViewById<ImageView>(R.id.video_cover_iv)?.visibility = View.GONE
            video_rv.findViewHolderForAdapterPosition(selectedPosition)
                ?.itemView
                ?.findViewById<ImageButton>(R.id.play_control_iv)?.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed() calls finish(), and the isFinishing check keeps finish from
        // running twice.
        super.onBackPressed()
        if (!isFinishing) finish()
    }

    /**
     * 没有更多视频时：特殊列表通知当前条目，其他列表弹出提示
     */
    private fun handleNoMoreVideo() {
        if (isSpecialListType()) {
            // currentPosition is -1 until a page has been reported, and in that case nothing is
            // notified.
            currentPosition.takeIf { it >= 0 && it <= videoList.size }?.let {
                adapter.notifyNoMoreVideo(
                    video_rv.findViewHolderForAdapterPosition(it),
                    true
                )
            }
        } else {

            ToastUtils.showShort(getString(R.string.no_more_data))
        }
    }

    private fun checkScoreGuide() {
        // Checks the watch-score guide, anchored on score_btv.
        GuideUtil.checkGuide(
            null,
            GuideType.VIDEO_WATCH_SCORE,
            this,
            score_btv
        )
    }

}
