/*
 * Shows a publish preview where the user picks a cover for a video or an image-text article, then
 * publishes it after a sensitive-word check. initView picks the mode from the IS_VIDEO extra.
 * Video mode builds a one-item Draft from intent extras, and article mode receives a serialized
 * Draft; both set up the same selection list and publish button. Pressing publish calls
 * presenter.checkSensitiveWord, and onCheckSensitiveSuccess routes to publishVideo or
 * publishArticle, which save the draft, start the upload, post a sticky UploadingEXP and close
 * through finishAndNotify. draftData, the two cover strings and isPublishing are the state these
 * steps share, and showError decides whether a failure saves the draft and closes the screen.
 */
package com.galvidex.springhalo

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.adapter.ChooseCoverAdapter
import com.galvidex.springhalo.adapter.CustomItemClickListener
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.data.Draft
import com.galvidex.springhalo.data.ImageTextItem
import com.galvidex.springhalo.data.RoutineEvent
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.UploadExpFail
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.exception.SensitiveContentException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.ChooseMainPhotoPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.sentry.SentryUtils
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.refreshToValid
import com.galvidex.springhalo.view.PublishInfoView
import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView
import mehdi.sakout.fancybuttons.FancyButton
import org.greenrobot.eventbus.EventBus

class ChooseMainPhotoActivity : BaseActivity<PublishInfoView, ChooseMainPhotoPresenter>(), PublishInfoView {
    /**
     * Built in initView before anything else reads it; the publish and error paths write it back
     * through ContentHelper.saveDraft.
     */
    private lateinit var draftData: Draft
    private lateinit var viewAdapter: ChooseCoverAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * URL of the selected item; set at start in article mode and in either mode whenever an item
     * is tapped, and reading it before any assignment throws because it is lateinit.
     */
    private lateinit var articleCover: String
    private lateinit var videoCover: String
    /**
     * Blocks a second sensitive-word check from the publish button; it is set on click and cleared
     * only in onCheckSensitiveFailed, while the success paths close the screen.
     */
    private var isPublishing = false
    /**
     * Read from the draft_id extra in initView, so it can be null; the video Draft falls back to
     * an empty id, while the presenter calls receive the nullable value.
     */
    private var draftId: String? = ""

    private fun publishArticle(cover: String) {
        // The cover is stored before saving so the persisted draft records the chosen image.
        draftData.coverUri = cover
        ContentHelper.saveDraft(draftData)
        // The presenter only builds the work request; enqueuing it with WorkManager lets the
        // upload run on after this activity finishes two lines later.
        val uploadImageWorker = presenter.uploadImageExpData(draftId, draftData.title, draftData.des, draftData.imageItemList, intent.getStringExtra("act_id_weiyi"))
        WorkManager.getInstance(this).enqueue(uploadImageWorker)
        // Posted sticky, so a subscriber that registers later still receives the latest
        // UploadingEXP.
        EventBus.getDefault().postSticky(UploadingEXP(cover))
        finishAndNotify()
    }

    private fun publishVideo(cover: String) {
        draftData.coverUri = cover
        ContentHelper.saveDraft(draftData)
        // Here the presenter starts the upload directly rather than through WorkManager; a missing
        // title or local-path extra becomes an empty string.
        presenter.uploadVideoImg(draftId, cover, intent.getStringExtra(VIDEO_TITLE) ?: "", intent.getStringExtra(VIDEO_LOCAL_ADD) ?: "", intent.getStringExtra("act_id_weiyi"), intent.getStringExtra("routine_id"))
        EventBus.getDefault().postSticky(UploadingEXP(cover))
        finishAndNotify()
    }

    override fun createPresenter(): ChooseMainPhotoPresenter {
        return ChooseMainPhotoPresenter(this)
    }

    override fun createView(): Int {
        return R.layout.activity_choose_cover
    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<AppTitleBar>(R.id.app_title_bar)?.let {
            it.titleTv.text = "选择封面"
            it.setActionBarListener(object : AppTitleBar.ActionBarListener {
                override fun onHolderClick(v: View) {
                }

                override fun onMenuClick(v: View) {
                }

                override fun onBackClick(v: View) {
                    finish()
                }
            })
        }
        draftId = intent.getStringExtra("draft_id")
        // Video mode when the IS_VIDEO extra is true, otherwise article mode; the extra defaults
        // to false.
        if (intent.getBooleanExtra(IS_VIDEO, false)) {
            findViewById<AppTitleBar>(R.id.app_title_bar)?.let {
                it.titleTv.text = "封面预览"
            }
            // VIDEO_TITLE is required in video mode; a missing extra throws here.
            val videoTitle = intent.getStringExtra(VIDEO_TITLE)!!
            videoCover = intent.getStringExtra(VIDEO_COVER) ?: ""
            // The video draft holds one item, the cover itself, already selected, so the list
            // shows a single thumbnail; isValid starts false, and the error paths save it through
            // refreshToValid.
            draftData = Draft(draftId ?: "", videoTitle, coverUri = videoCover, imageItemList = mutableListOf(ImageTextItem(url = videoCover, selectedAsCover = true)), routineEvent = RoutineEvent(intent.getStringExtra("routine_id") ?: "", intent.getStringExtra("routine_title") ?: ""), videoLocalAddress = intent.getStringExtra(VIDEO_LOCAL_ADD) ?: "", isValid = false)
            // decodeFile returns null for an empty or undecodable path, which leaves the preview
            // blank.
            findViewById<RoundedImageView>(R.id.cover_image_iv).setImageBitmap(BitmapFactory.decodeFile(videoCover))
            viewManager = LinearLayoutManager(this@ChooseMainPhotoActivity, LinearLayoutManager.HORIZONTAL, false)
            viewAdapter = ChooseCoverAdapter(draftData.imageItemList, object : CustomItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    // Clearing every flag before setting the tapped one leaves exactly one item
                    // selected; notifyDataSetChanged then redraws all rows so the old selection is
                    // no longer shown.
                    draftData.imageItemList.forEach {
                        it.selectedAsCover = false
                    }
                    draftData.imageItemList[position].selectedAsCover = true

                    articleCover = draftData.imageItemList[position].url
                    Glide.with(this@ChooseMainPhotoActivity)
                            .load(draftData.imageItemList[position].url)
                            .into(findViewById<RoundedImageView>(R.id.cover_image_iv))
                    viewAdapter.notifyDataSetChanged()
                }
            })
            findViewById<RecyclerView>(R.id.choose_cover_recycler_view).apply {
                layoutManager = viewManager
                adapter = viewAdapter
            }
            Glide.with(this).load(UserManager.user.avatar).into(findViewById<CircleImageView>(R.id.circularImageView))
            findViewById<TextView>(R.id.post_title_tv).text = videoTitle
            findViewById<TextView>(R.id.user_name_tv).text = UserManager.user.nickName
            findViewById<FancyButton>(R.id.publish_btn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (!FastClickUtil.isFastClick() && !isPublishing) {
                        isPublishing = true
                        // true marks the video path, which onCheckSensitiveSuccess reads to choose
                        // publishVideo; only the title is checked.
                        presenter.checkSensitiveWord(videoTitle, true)
                    }
                }
            })
        } else {
            // Article mode requires a Draft serialized under article_cover; the cast throws if it
            // is absent or of another type.
            draftData = intent.getSerializableExtra("article_cover") as Draft
            // The first item becomes the default cover, so the list must not be empty here.
            draftData.imageItemList[0].selectedAsCover = true
            articleCover = draftData.imageItemList[0].url
            draftData.coverUri = articleCover
            viewManager = LinearLayoutManager(this@ChooseMainPhotoActivity, LinearLayoutManager.HORIZONTAL, false)
            viewAdapter = ChooseCoverAdapter(draftData.imageItemList, object : CustomItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    draftData.imageItemList.forEach {
                        it.selectedAsCover = false
                    }
                    draftData.imageItemList[position].selectedAsCover = true

                    articleCover = draftData.imageItemList[position].url
                    Glide.with(this@ChooseMainPhotoActivity)
                            .load(draftData.imageItemList[position].url)
                            .into(findViewById<RoundedImageView>(R.id.cover_image_iv))
                    viewAdapter.notifyDataSetChanged()
                }
            })
            findViewById<RecyclerView>(R.id.choose_cover_recycler_view).apply {
                layoutManager = viewManager
                // Inside apply the receiver is the RecyclerView, so this findViewById searches
                // from that view and, because its own id matches, returns the same RecyclerView.
                findViewById<RecyclerView>(R.id.choose_cover_recycler_view).adapter = viewAdapter
            }
            Glide.with(this).load(UserManager.user.avatar).into(findViewById<CircleImageView>(R.id.circularImageView))
            Glide.with(this).load(draftData.imageItemList[0].url).into(findViewById<RoundedImageView>(R.id.cover_image_iv))
            findViewById<TextView>(R.id.post_title_tv).text = draftData.title
            findViewById<TextView>(R.id.user_name_tv).text = UserManager.user.nickName
            // Joins every item's text; with item texts "a" and "b", content is "ab", and the text
            // checked on publish is title, des and content joined without separators.
            var content = ""
            if (draftData.imageItemList.isNotEmpty()) {
                draftData.imageItemList.forEach {
                    content += it.text
                }
            }
            findViewById<FancyButton>(R.id.publish_btn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (!FastClickUtil.isFastClick() && !isPublishing) {
                        isPublishing = true
                        // false selects publishArticle once the check succeeds.
                        presenter.checkSensitiveWord(draftData.title + draftData.des + content, false)
                    }
                }
            })
        }

    }

    /**
     * ==========================================================================================
     * 基类钩子
     * ==========================================================================================
     */
    override fun publishVideoSuccess() {

    }

    /**
     * The upload outcome hooks do nothing here, because this screen finishes right after starting
     * an upload.
     */
    override fun publishVideoFailed() {

    }

    override fun publishArticleSuccess() {

    }

    override fun publishArticleFailed() {

    }

    /**
     * The flag passed to checkSensitiveWord comes back here and decides which cover string is
     * published.
     */
    override fun onCheckSensitiveSuccess(isVideo: Boolean) {
        if (isVideo) publishVideo(videoCover)
        else publishArticle(articleCover)
    }

    override fun onCheckSensitiveFailed(hint: String) {
        ToastUtils.showShort(hint)
        // Re-enables the publish button so another attempt can be made.
        isPublishing = false
    }

    /**
     * ==========================================================================================
     * 系统钩子
     * ==========================================================================================
     */
    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun setStatusBar() {
        // Sets dark status-bar icons and hands the title bar to ImmersionBar; init applies the
        // settings, so it comes last.
        ImmersionBar.with(this).run {
            statusBarDarkFont(true)
            titleBar(findViewById<AppTitleBar>(R.id.app_title_bar))
            init()
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {

    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {

    }

    override fun onDisconnected() {

    }

    /**
     * Every error is first reported to Sentry; API and network errors show their message, save the
     * draft through refreshToValid and close the screen.
     */
    override fun showError(e: Throwable) {
        SentryUtils.captureThrowableEvent(e)
        when (e) {
            is ApiException -> {
                ToastUtils.showShort(e.displayMessage)
                ContentHelper.saveDraft(draftData.refreshToValid())
                finishAndNotify()
            }
            is NetWorkException -> {
                ToastUtils.showShort(e.displayMessage)
                ContentHelper.saveDraft(draftData.refreshToValid())
                finishAndNotify()
            }
            is SensitiveContentException -> {
                // A content rejection shows a centered long toast and posts UploadExpFail, but
                // keeps the screen open and does not save the draft.
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showLong(e.message)
                ToastUtils.getDefaultMaker().setGravity(-0x1, -0x1, -0x1)
                EventBus.getDefault().postSticky(UploadExpFail())
            }
            else -> {
                // Runs only when the error has a message; an empty message skips the toast but
                // still saves, posts UploadExpFail and closes, while a null message does nothing
                // at all.
                e.message?.let {
                    if (!StringUtils.isEmpty(it))
                        ToastUtils.showShort(it)
                    ContentHelper.saveDraft(draftData.refreshToValid())
                    EventBus.getDefault().postSticky(UploadExpFail())
                    finishAndNotify()
                }
            }
        }
    }

    /**
     * ==========================================================================================
     * finish时告诉上一个文章编辑界面
     * ==========================================================================================
     */
    private fun finishAndNotify() {
        // Notifies through a local broadcast with action finish, using Muying.instance as the
        // context, and through a non-sticky EventBus post, then finishes, so listeners on either
        // channel are reached.
        val intent = Intent()
        intent.action = "finish"
        LocalBroadcastManager.getInstance(Muying.instance).sendBroadcast(intent)
        EventBus.getDefault().post(FinishEditActivity())
        finish()
    }
}
