/*
 * Lets the user title a newly composed or drafted video before picking its cover, while the video
 * plays on a SurfaceView and a label shows the linked activity or routine. Video path, cover,
 * title, activity and routine come from a stored draft when the "from_draft" extra is nonzero, and
 * otherwise from intent extras and ContentHelper. They are read only inside surfaceCreated,
 * because the player is built there. VideoTitlePresenter reports fetched activities through
 * updateActivity or showError, and EventBus delivers routines and finish requests. Next sends the
 * collected state as extras to ChooseMainPhotoActivity, and back asks whether to save it all as a
 * draft.
 */
package com.galvidex.springhalo

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alivc.player.AliVcMediaPlayer
import com.alivc.player.MediaPlayer
import com.aliyun.svideo.base.UIConfigManager
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.galvidex.springhalo.customview.CustomEditText
import com.galvidex.springhalo.data.ActivityEvent
import com.galvidex.springhalo.data.Draft
import com.galvidex.springhalo.data.RoutineEvent
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.mvp.BaseView
import com.galvidex.springhalo.presenter.VideoTitlePresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.GlideUtil
import com.galvidex.springhalo.view.ActivityView
import com.maple.msdialog.AlertDialog

import io.reactivex.disposables.Disposable

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ActivityView so the presenter can push results in, and SurfaceHolder.Callback2 so the
 * player's lifetime follows the surface.
 */
class VideoTitleActivity : BaseActivity<BaseView, VideoTitlePresenter>(), SurfaceHolder.Callback2, ActivityView {
    /**
     * Assigned only in surfaceCreated; reading it before the first surface exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPlayer: AliVcMediaPlayer

    /**
     * Stays empty unless a draft was applied, and is forwarded as the "draft_id" extra.
     */
    private var mDraftId = ""
    /**
     * Nullable because getStringExtra returns null when the thumbnail extra is absent; the cover
     * is drawn only when non-null, and a saved draft stores "" in its place.
     */
    private var mCoverAdd: String? = ""
    private var mVideoAdd: String = ""
    private var mActivityEvent: ActivityEvent? = null
    private var mRoutineEvent: RoutineEvent? = null
    /**
     * Set when the draft is first applied, so a recreated surface only re-prepares mVideoAdd and
     * does not reset the title the user may have edited.
     */
    private var mDraftApplied = false
    lateinit var subscribe: Disposable

    override fun addMoreData(actList: List<ActivityEvent>) {
    }

    override fun createView(): Int {
        return R.layout.activity_video_title
    }

    /**
     * With no routine held, takes the stored routine from ContentHelper, shows it and removes the
     * stored copy; with one held, only shows it again.
     */
    private fun loadRoutineEvent() {
        if (mRoutineEvent == null) {
            val data = ContentHelper.getRoutineData()
            if (data != null) {
                mRoutineEvent = data
                showRoutineEvent(mRoutineEvent!!)
                ContentHelper.removeLocalRoutineData()
            }
        } else {
            showRoutineEvent(mRoutineEvent!!)
        }
    }

    /**
     * Runs on every surface creation, so it must end in prepareToPlay each time; the fresh player
     * made in surfaceCreated has nothing loaded until then.
     */
    private fun prepareVideoSource() {
        val intent = intent
        if (intent.getIntExtra("from_draft", 0) != 0) {
            val draft = ContentHelper.getDraft()
            if (draft != null && mDraftApplied) {
                mPlayer.prepareToPlay(mVideoAdd)
            } else if (draft != null) {
                mDraftApplied = true
                findViewById<CustomEditText>(R.id.article_title_et).setText(draft.title, TextView.BufferType.EDITABLE)
                mDraftId = draft.localId
                mVideoAdd = draft.videoLocalAddress
                mCoverAdd = draft.coverUri
                if (draft.activityEvent != null) {
                    mActivityEvent = draft.activityEvent
                    updateActivity(mActivityEvent)
                }
                // Assigned even when the draft has no routine, in which case loadRoutineEvent
                // below falls back to routine data stored in ContentHelper.
                mRoutineEvent = draft.routineEvent
                if (mCoverAdd != null) {
                    if (GlideUtil.isValid(baseContext)) {
                        Glide.with(baseContext)
                                .load(File(mCoverAdd!!))
                                .transition(GenericTransitionOptions.with(R.anim.alpha))
                                .into(findViewById<ImageView>(R.id.cover_d_image))
                    }
                }
                loadRoutineEvent()
                mPlayer.prepareToPlay(mVideoAdd)
            }
        } else {
            mCoverAdd = intent.getStringExtra("svideo_thumbnail")
            // Falls back to "" so prepareToPlay always gets a non-null path.
            mVideoAdd = intent.getStringExtra("key_param_video_composed_path") ?: ""
            if (ContentHelper.getActivityData().isNotEmpty()) {
                // The result arrives later through updateActivity or showError.
                presenter.fetchActivity(ContentHelper.getActivityData())
            }
            if (mCoverAdd != null) {
                if (GlideUtil.isValid(this)) {
                    Glide.with(this)
                            .load(File(mCoverAdd!!))
                            .transition(GenericTransitionOptions.with(R.anim.alpha))
                            .into(findViewById<ImageView>(R.id.cover_d_image))
                }
            }
            mPlayer.prepareToPlay(mVideoAdd)
        }
    }

    private fun handleDraftData(
            titleContent: String,
            actUuid: String,
            coverUri: String,
            activityEvent: ActivityEvent
    ) {

    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {

    }

    override fun onDisconnected() {
    }

    override fun createPresenter(): VideoTitlePresenter {
        return VideoTitlePresenter(this)
    }

    /**
     * Shows a pending routine before the surface exists; the draft path calls loadRoutineEvent
     * again after taking mRoutineEvent from the draft.
     */
    override fun initData() {
        loadRoutineEvent()
    }

    override fun initView() {
        val surfaceView = findViewById<SurfaceView>(R.id.surfaceView)
        surfaceView.holder.addCallback(this)
        // Needed for FinishEditActivity and RoutineEvent posts; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_vt))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = ""
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_triangle, null))
        }
        findViewById<SurfaceView>(R.id.surfaceView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // A visible play button means playback is already paused or not started, so a tap
                // then does nothing.
                if (findViewById<ImageButton>(R.id.play_btn).visibility == View.VISIBLE) {
                    return
                }
                if (mPlayer.isPlaying) {
                    mPlayer.pause()
                    findViewById<ImageButton>(R.id.play_btn).visibility = View.VISIBLE
                }
            }
        })
        findViewById<CustomEditText>(R.id.article_title_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                if (text != null) {
                    // Uses the untrimmed text, so a title of only spaces enables Next; the click
                    // handler below rejects it after trimming.
                    findViewById<Button>(R.id.next_btn).isEnabled = text.isNotEmpty()
                }
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        findViewById<Button>(R.id.next_btn).setOnClickListener {
            val titleString = findViewById<CustomEditText>(R.id.article_title_et).text?.trim()
            when {
                titleString.isNullOrEmpty() -> {
                    ToastUtils.showShort("标题不能为空")
                }
                else -> {
                    val intent = Intent(this, ChooseMainPhotoActivity::class.java)
                    intent.putExtra("draft_id", mDraftId)
                    intent.putExtra("is_video_choose", true)
                    intent.putExtra("video_cover_path", mCoverAdd)
                    // Sends the untrimmed text, so leading and trailing spaces stay in the title
                    // even though the emptiness check trimmed them.
                    intent.putExtra("video_title", findViewById<CustomEditText>(R.id.article_title_et).text.toString())
                    intent.putExtra("video_local_add", mVideoAdd)
                    // The activity and routine extras are added only when set, so the next screen
                    // may receive neither, one, or both.
                    if (mActivityEvent != null) {
                        intent.putExtra("act_id_weiyi", mActivityEvent!!.id)
                    }
                    if (mRoutineEvent != null) {
                        intent.putExtra("routine_id", mRoutineEvent!!.id)
                        intent.putExtra("routine_title", mRoutineEvent!!.title)
                    }
                    startActivity(intent)
                }
            }
        }
        findViewById<ImageButton>(R.id.play_btn).setOnClickListener {
            // Hides the play button and cover so the surface shows the video; the player's
            // stopped, prepared and completed listeners bring the button back.
            it.visibility = View.GONE
            findViewById<ImageView>(R.id.cover_d_image).visibility = View.GONE
            mPlayer.play()
        }
    }

    override fun onBackPressed() {
        // Not cancelable, so leaving the screen through this dialog always ends in one of the two
        // buttons, and both finish the screen.
        AlertDialog(this).setTitle("保存草稿?")
                .setCancelable(false)
                .setLeftButton("不保存", getColor(R.color.grey_cancel), Gravity.CENTER, false, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Discarding clears the stored draft and activity data, then posts ReLoad
                        // on EventBus.
                        ContentHelper.clearDraft()
                        ContentHelper.removeLocalActivityData()
                        EventBus.getDefault().post(ReLoad())
                        finish()
                        // Sends a local broadcast with action "finish"; only receivers registered
                        // with this app's LocalBroadcastManager get it.
                        val intent = Intent()
                        intent.action = "finish"
                        LocalBroadcastManager.getInstance(this@VideoTitleActivity).sendBroadcast(intent)
                    }
                })
                .setRightButton("保存", getColor(R.color.colorAccent), Gravity.CENTER, true, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Each save builds a Draft with a newly generated random id rather than
                        // mDraftId; the cover falls back to "" when none was given.
                        ContentHelper.saveDraft(
                                Draft(
                                        UUID.randomUUID().toString(),
                                        findViewById<CustomEditText>(R.id.article_title_et).text.toString(),
                                        "",
                                        ArrayList(),
                                        mVideoAdd,
                                        mCoverAdd ?: "",
                                        mActivityEvent,
                                        mRoutineEvent,
                                        isValid = true,
                                        type = 1
                                )
                        )
                        // Unlike discarding, this path neither clears the draft nor posts ReLoad.
                        ContentHelper.removeLocalActivityData()
                        finish()
                        val intent = Intent()
                        intent.action = "finish"
                        LocalBroadcastManager.getInstance(this@VideoTitleActivity).sendBroadcast(intent)
                    }
                }).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: FinishEditActivity) {
        // Lets another screen close this one by posting FinishEditActivity on EventBus.
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Toolbar up goes through the same save-draft dialog as the back key; every item is
        // reported handled.
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPublishRoutine(routine: RoutineEvent) {
        // Changes the label and mRoutineEvent, so the extras sent on next carry this routine.
        mRoutineEvent = routine
        val title = routine.title
        // Only action_des_tv changes here; the routine title replaces any activity label written
        // by updateActivity, while action_des_sub_tv keeps whatever it showed.
        findViewById<TextView>(R.id.action_des_tv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.action_des_tv).text = title
        UIConfigManager.setImageResourceConfig(
                findViewById<TextView>(R.id.action_des_tv),
                0, 0,
                R.drawable.icon_post_routine_title
        )
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun updateUI(actList: List<ActivityEvent>) {
    }

    override fun showError(e: Throwable) {
        // ApiException and NetWorkException show their displayMessage; any other error shows a
        // toast only when its message is non-null.
        when (e) {
            is ApiException -> {
                ToastUtils.showShort((e).displayMessage)
            }
            is NetWorkException -> {
                ToastUtils.showShort((e).displayMessage)
            }
            else -> {
                e.message?.let { ToastUtils.showShort(it) }
            }
        }
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun surfaceRedrawNeeded(p0: SurfaceHolder?) {
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
    }

    override fun surfaceCreated(p0: SurfaceHolder?) {
        // A new player is built each time the surface is created, since surfaceDestroyed destroys
        // the previous one.
        mPlayer = AliVcMediaPlayer(this, findViewById<View>(R.id.surfaceView) as SurfaceView)
        mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        mPlayer.setStoppedListener {
            findViewById<ImageButton>(R.id.play_btn).visibility = View.VISIBLE
        }
        mPlayer.setPreparedListener {
            findViewById<ImageButton>(R.id.play_btn).visibility = View.VISIBLE
        }
        mPlayer.setCompletedListener {
            // Resetting and preparing again on completion leaves the video ready to restart from
            // the play button.
            mPlayer.reset()
            mPlayer.prepareToPlay(mVideoAdd)
            findViewById<ImageButton>(R.id.play_btn).visibility = View.VISIBLE
        }
        // Shows the current playback position as mm:ss
        mPlayer.setPcmDataListener { _, _ ->
            val currentTime = mPlayer.currentPosition
            // Formats milliseconds as a time of day in UTC, so no local zone offset shifts the
            // minutes: 75000 ms gives "01:15"; past an hour the hours drop, so 3675000 ms also
            // gives "01:15".
            val timeFormat = SimpleDateFormat("mm:ss", Locale.CHINA)
            timeFormat.timeZone = TimeZone.getTimeZone("UTC")

            findViewById<Button>(R.id.button).text = timeFormat.format(currentTime).toString()
        }
        // Sources are loaded only after the player and its listeners exist, because
        // prepareVideoSource calls prepareToPlay on mPlayer.
        prepareVideoSource()
        // Runs the surface click listener once; it pauses and shows the play button only if the
        // button is hidden and the player is already playing.
        findViewById<SurfaceView>(R.id.surfaceView).performClick()
    }

    override fun surfaceDestroyed(p0: SurfaceHolder?) {
        // Stops playback and releases the player; a new one is created when the surface is created again.
        mPlayer.stop()
        mPlayer.destroy()
    }

    /**
     * Ignores a null activity or one with an empty id or title; otherwise stores it, removes the
     * locally stored activity data and shows its title in action_des_tv.
     */
    override fun updateActivity(act: ActivityEvent?) {
        if (act != null) {
            if (act.id.isNotEmpty() && act.title.isNotEmpty()) {
                ContentHelper.removeLocalActivityData()
                mActivityEvent = act
                findViewById<TextView>(R.id.action_des_tv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.action_des_tv).text = "发布至#" + "活动: " + act.title
            }
        }
    }

    /**
     * Skips routines with an empty id or title; otherwise uses both labels, with the routine title
     * and an icon in action_des_sub_tv.
     */
    private fun showRoutineEvent(routineEvent: RoutineEvent) {
        if (routineEvent.id.isNotEmpty() && routineEvent.title.isNotEmpty()) {
            findViewById<TextView>(R.id.action_des_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.action_des_sub_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.action_des_tv).text = "发布至"
            UIConfigManager.setImageResourceConfig(
                    findViewById<TextView>(R.id.action_des_sub_tv),
                    0, 0,
                    R.drawable.icon_video_title_routine
            )
            findViewById<TextView>(R.id.action_des_sub_tv).text = routineEvent.title + "打卡"
        }
    }
}
