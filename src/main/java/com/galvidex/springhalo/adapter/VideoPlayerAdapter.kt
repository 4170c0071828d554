/*
 * Shows a list of videos in a RecyclerView, one full page per VideoExp, and wires up each page's
 * social controls. onCreateViewHolder attaches every listener once, and each listener finds its
 * item through holder.adapterPosition when it fires. onBindViewHolder only writes the item's data
 * into the views, so a recycled holder never keeps a handler tied to an old item. A like or
 * bookmark tap changes the VideoExp in mData, the count on screen, an analytics event and a
 * LikeAndFavorPresenter call, and the adapter itself is that presenter's view. One shared
 * CountDownTimer and a cached GuideInfo drive the follow and add-comment guide bubbles, and the
 * activity passes a holder to the public helpers to work with the page on screen.
 */
package com.galvidex.springhalo.adapter

import android.content.Intent
import android.os.CountDownTimer
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import cn.carbs.android.expandabletextview.library.ExpandableTextView

import com.aliyun.svideo.base.UIConfigManager
import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.request.RequestOptions
import com.cpiz.android.bubbleview.BubbleTextView
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RoutineDetailActivity
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.GuideInfo
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.data.VideoExp
import com.galvidex.springhalo.extension.setLikeEffect
import com.galvidex.springhalo.eventlistener.CloseDoc
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.fragment.BottomEditTextFragment
import com.galvidex.springhalo.fragment.CommentFragmentDialog
import com.galvidex.springhalo.fragment.share.ShareAndReportFragment
import com.galvidex.springhalo.presenter.LikeAndFavorPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.AnimationHelper
import com.galvidex.springhalo.utils.GlideUtil
import com.galvidex.springhalo.utils.GuideType
import com.galvidex.springhalo.utils.GuideUtil
import com.galvidex.springhalo.utils.ScoreManager
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.utils.WebUtil
import com.galvidex.springhalo.utils.prepareSpanString
import com.galvidex.springhalo.utils.processGuide
import com.galvidex.springhalo.view.LikeAndFavorView

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus

/**
 * mData is read-only as a List, but click handlers change the VideoExp objects inside it, so
 * counts and flags survive when a page is rebound.
 */
class VideoPlayerAdapter(
    private val mData: List<VideoExp>,
    private val activityContext: VideoPlayerActivity,
    private val mPageChangedListener: OnPageChangedListener,
    private val itemClickListener: CustomItemClickListener
) : RecyclerView.Adapter<VideoPlayerAdapter.VideoPlayVH>(), LikeAndFavorView {
    /**
     * Only one timer is held for the whole adapter, so starting a guide countdown for a new page
     * replaces the previous page's countdown.
     */
    private var guideTimer: CountDownTimer? = null
    /**
     * Null until ScoreManager answers; once set, each bind applies it to that page's add-comment
     * text.
     */
    private var guideInfo: GuideInfo? = null
    /**
     * Starts at -1 so the first getItemViewType call always reports a page change, since no real
     * position is -1.
     */
    private var currentPosition: Int = -1
    /**
     * Set from outside to a position whose comment sheet should open when that position is next
     * bound; -1 means none is pending.
     */
    var itemShowPosition: Int = -1

    init {
        // Called with no holder, so it only fills guideInfo; pages bound after the answer arrives
        // pick it up in onBindViewHolder.
        updateAddCommentGuide()
    }

    /**
     * Holds no cached views; every access goes through itemView.findViewById on the inflated
     * item_video layout.
     */
    class VideoPlayVH(mView: View) : RecyclerView.ViewHolder(mView) {}

    /**
     * Runs for 20 seconds and ticks every second; the caller must call start() on the returned
     * timer.
     */
    private fun prepareCountDownTimer(onFinished: () -> Unit) =
        object : CountDownTimer((20 * 1000).toLong(), 1000) {
            override fun onFinish() {
                onFinished()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Logs whole seconds left by integer division, for example 12400 ms gives 12.
                LogUtils.i("onTick:${millisUntilFinished / 1000}")
            }
        }

    /**
     * The activity should call this when it leaves the screen, because a pending countdown still
     * holds the last holder and would touch its views when it finishes.
     */
    fun clearGuideTimer() {
        guideTimer?.cancel()
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        // RecyclerView calls this for every position it creates or binds, so it doubles as a
        // page-change hook; prefetched pages are reported too, and the listener keeps only the
        // selected one. currentPosition makes the listener fire once per change, not once per
        // call. Returning super keeps a single view type.
        if (currentPosition != position) {
            mPageChangedListener.onPageChanged(position)
            currentPosition = position
        }
        return super.getItemViewType(position)
    }

    /**
     * Acts only when the follow bubble is showing. It runs the follow guide step on the bubble and
     * then clicks it, so whatever click handler the bubble has runs as if the user had tapped it.
     */
    fun markGuideAsRead(holder: RecyclerView.ViewHolder?) {
        if (holder != null && holder is VideoPlayVH) {
            val bt = holder.itemView.findViewById<BubbleTextView>(R.id.follow_btv)
            if (bt.visibility == View.VISIBLE) {
                bt.processGuide(GuideType.VIDEO_FOLLOW)
                bt.performClick()
            }
        }
    }

    /**
     * Shows or hides the no-more-videos hint on the given page only; onBindViewHolder hides it
     * again whenever the holder is reused.
     */
    fun notifyNoMoreVideo(holder: RecyclerView.ViewHolder?, isNoMoreVideo: Boolean) {
        if (holder != null && holder is VideoPlayVH) {
            val ng = holder.itemView.findViewById<Group>(R.id.no_more_video_hint_group)
            ng.visibility = if (isNoMoreVideo) View.VISIBLE else View.GONE
        }
    }

    /**
     * Cancels any running countdown before creating a new one, so at most one guide timer is live.
     * After 20 seconds it shows the follow bubble, but only if that guide has never been shown and
     * this page's follow icon is still visible.
     */
    fun resetGuideTimer(holder: RecyclerView.ViewHolder?) {
        if (holder != null && holder is VideoPlayVH) {
            guideTimer?.cancel()
            guideTimer = prepareCountDownTimer {
                if (!GuideUtil.hasShownGuide(GuideType.VIDEO_FOLLOW)) {
                    val iv = holder.itemView.findViewById<ImageView>(R.id.follow_iv)
                    if (iv.visibility == View.VISIBLE) {
                        val bt = holder.itemView.findViewById<BubbleTextView>(R.id.follow_btv)
                        bt.processGuide(GuideType.VIDEO_FOLLOW)
                    }
                }
            }.start()
        }
    }

    /**
     * Each answer overwrites guideInfo, even a null one. When a holder is given and the answer is
     * not null, that page's add-comment text is updated right away instead of waiting for the next
     * bind.
     */
    fun updateAddCommentGuide(holder: RecyclerView.ViewHolder? = null) {
        ScoreManager.fetchAddCommentInfoGuide {
            guideInfo = it
            if (holder != null && guideInfo != null) {
                guideInfo!!.prepareSpanString(
                    GuideType.ADD_COMMENT_SCORE,
                    holder.itemView.findViewById(R.id.add_comment_tv)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: VideoPlayVH, position: Int) {
        var video = mData.get(position)
        // Every view is written on every bind, because a recycled holder still shows the last
        // item's values.
        UserManager.setUserVerifyIcon(video.user.type,holder.itemView.findViewById<CircleImageView>(R.id.me_photo_vip))

        // A missing cover URL becomes an empty string, so the placeholder drawable shows in its
        // place.
        GlideUtil.loadImage(
            holder.itemView.context,
            video.cover?.url ?: "",
            RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei),
            holder.itemView.findViewById<ImageView>(R.id.video_cover_iv)
        )
        GlideUtil.loadImage(
            holder.itemView.context,
            video.user.avatar,
            imageView = holder.itemView.findViewById<CircleImageView>(R.id.user_avatar)
        )
        holder.itemView.findViewById<TextView>(R.id.user_name).text = video.user.nickName.trim()
        holder.itemView.findViewById<ExpandableTextView>(R.id.textView).text = video.title
        // Opens the sheet only once: the request is cleared right after, so later rebinds of the
        // same position do not open it again.
        if (itemShowPosition==position){//等于说你点击的是当前的 item
            CommentFragmentDialog.newInstance(mData.get(holder.adapterPosition).id).show(activityContext.getSupportFragmentManager(),"tag_show_comment")
            itemShowPosition=-1
        }
        // Reset on each bind so a hint shown on one page does not carry over to another page that
        // reuses this holder.
        holder.itemView.findViewById<Group>(R.id.no_more_video_hint_group).visibility = View.GONE

        // Only adds the guide span when the score info has arrived; until then the text stays as
        // it is in the layout.
        if (guideInfo != null) {
            guideInfo!!.prepareSpanString(
                GuideType.ADD_COMMENT_SCORE,
                holder.itemView.findViewById(R.id.add_comment_tv)
            )
        }

        bindContentTitle (holder, video)

        // Counts go through Utils.numberFormatterConverter, and the selected state of each view
        // mirrors the item's flags, which the click handlers read later.
        holder.itemView.findViewById<TextView>(R.id.praised_number_tv).text =
            Utils.numberFormatterConverter(video.enjoyedNum)
        holder.itemView.findViewById<TextView>(R.id.mark_number_tv).text =
            Utils.numberFormatterConverter(video.bookmarkNum)
        holder.itemView.findViewById<TextView>(R.id.comment_number_tv).text =
            Utils.numberFormatterConverter(video.commentNum)
        holder.itemView.findViewById<TextView>(R.id.praised_number_tv).isSelected =
            video.enjoyed
        holder.itemView.findViewById<TextView>(R.id.mark_number_tv).isSelected =
            video.isBookmarked
        // The condition reduces to not following and not the logged-in user: when the video is the
        // user's own, the last term is false, so the icon hides; otherwise it shows only if
        // isFollowing is false.
        holder.itemView.findViewById<ImageView>(R.id.follow_iv).visibility =
            if ((!video.user.isFollowing || UserManager.isCurrentLoginUser(video.user.id)) && !UserManager.isCurrentLoginUser(video.user.id)) View.VISIBLE else View.GONE
    }

    private fun bindContentTitle(
        holder: VideoPlayVH,
        video: VideoExp
    ) {
        // Hidden first, because a recycled holder may still show the label from its last item.
        holder.itemView.findViewById<TextView>(R.id.content_title_tv).visibility =  View.GONE
        // An activity event counts only when its id is not null; it shows its title with the
        // activity label icon.
        video.activityEvent?.run {
            if (this.id != null) {
              val textView = holder.itemView.findViewById<TextView>(R.id.content_title_tv)
                textView.visibility =  View.VISIBLE
                textView.text = this.title
                UIConfigManager.setImageResourceConfig(
                    textView,
                    0, 0,
                    R.drawable.icon_video_activity_name_label
                )

            }
        }
        // This runs after the activity block, so when a video has both, the routine title and icon
        // replace the activity label.
        video.routineDetail?.let {
            var title = it.title
            val textView = holder.itemView.findViewById<TextView>(R.id.content_title_tv)
            textView.visibility = View.VISIBLE

            // The shown text is the routine title followed by the literal suffix 打卡.
            textView.text =  "${title}打卡"
            UIConfigManager.setImageResourceConfig(textView, 0, 0,
                R.drawable.icon_video_routine_name_label)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoPlayVH {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
        // Each listener below closes over this holder and reads holder.adapterPosition when it
        // fires, so one set of listeners serves every item the holder is later bound to.
        val holder = VideoPlayVH(view)
        val gestureDetector = object :
            GestureDetector(parent.context, object : GestureDetector.SimpleOnGestureListener() {
                // Double tap only ever likes: it clicks the like view only when it is not yet
                // selected, so a liked video stays liked. The floating heart is shown either way.
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    var tv = holder.itemView.findViewById<TextView>(R.id.praised_number_tv)
                    if (!tv.isSelected) {
                        tv.performClick()
                    }
                    AnimationHelper.showFloatHeart(
                        e.x,
                        e.y,
                        holder.itemView as ViewGroup
                    )
                    return super.onDoubleTap(e)
                }

                // A single tap is passed on only after the double-tap window has passed, so a
                // double tap never also counts as an item click.
                override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                    itemClickListener.onItemClick(holder.itemView, holder.adapterPosition)
                    return super.onSingleTapConfirmed(e)
                }
            }) {}
        // Returning true claims the whole touch sequence on the item background, so the gesture
        // detector sees every down and up it needs to spot double taps.
        holder.itemView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                gestureDetector.onTouchEvent(event)
                return true
            }
        })
        // The fast-click guard stops a quick second tap from opening the profile screen twice.
        holder.itemView.findViewById<CircleImageView>(R.id.user_avatar)
            .setOnClickListener(View.OnClickListener {
                if (FastClickUtil.isFastClick()) {
                    return@OnClickListener
                }
                val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
                intent.putExtra("user_id", mData[holder.adapterPosition].user.id)
                holder.itemView.context.startActivity(intent)
            })
        holder.itemView.findViewById<ImageButton>(R.id.play_control_iv)
            .setOnClickListener(View.OnClickListener { v ->
                itemClickListener.onItemClick(
                    v,
                    holder.adapterPosition
                )
            })
        holder.itemView.findViewById<TextView>(R.id.share_number_tv)
            .setOnClickListener(View.OnClickListener {
                // The share URL is extended with the platform parameter joined by &, and cover
                // sizes fall back to 0 when there is no cover.
                val video = mData[holder.adapterPosition]
                ShareAndReportFragment.newInstance(
                    video.id,
                    true,
                    video.cover?.url ?: "",
                    video.shareUrl + "&platform=2",
                    UserManager.isCurrentLoginUser(video.user.id),
                    video.tracker,
                    UserManager.getUser().id,
                    video.shareId,
                    video.title,
                    video.user.nickName,
                    video.status,
                    video.cover?.width ?: 0,
                    video.cover?.height ?: 0,
                    video.isBookmarked,
                    ItemType.VIDEO.value,
                    holder.adapterPosition,
                    LogChannel.EXP_DETAIL.value
                ).show(activityContext.getSupportFragmentManager(), "tag_share_and_report_dialog")
            })
        holder.itemView.findViewById<TextView>(R.id.user_name)
            .setOnClickListener(View.OnClickListener {
                if (FastClickUtil.isFastClick()) {
                    return@OnClickListener
                }
                val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
                intent.putExtra("user_id", mData[holder.adapterPosition].user.id)
                holder.itemView.context.startActivity(intent)
            })
        // Guests are sent to login first; otherwise the comment input sheet opens for this video
        // with no reply target.
        holder.itemView.findViewById<TextView>(R.id.add_comment_tv).setOnClickListener {
            if (Utils.isGuestUser()) {
                Utils.gotoLogin(holder.itemView.context)
                return@setOnClickListener
            }
             BottomEditTextFragment.newInstance( mData.get(holder.adapterPosition).id,false,"","").show(activityContext.getSupportFragmentManager(),"send_comment")
        }
        // This is the same comment sheet that onBindViewHolder opens for itemShowPosition, but
        // here guests must log in first.
        holder.itemView.findViewById<TextView>(R.id.comment_number_tv)
            .setOnClickListener(View.OnClickListener {
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(holder.itemView.context)
                    return@OnClickListener
                }
                CommentFragmentDialog.newInstance(mData.get(holder.adapterPosition).id).show(activityContext.getSupportFragmentManager(),"tag_show_comment")
            })
        // The guards run in order: a fast repeat tap is dropped first, then guests are sent to
        // login, so neither changes counts or sends a request.
        holder.itemView.findViewById<TextView>(R.id.praised_number_tv)
            .setOnClickListener(View.OnClickListener {
                if (FastClickUtil.isFastClick())
                    return@OnClickListener
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(holder.itemView.context)
                    return@OnClickListener
                }
                val tv = it as TextView
                val video = mData[holder.adapterPosition]
                // The view's selected state before the tap decides the direction. For example, if
                // it is selected with 10 likes, the count drops to 9, enjoyed becomes false and
                // CANCEL_ENJOY is logged.
                if (tv.isSelected) {
                    video.enjoyedNum = video.enjoyedNum - 1
                    holder.itemView.findViewById<TextView>(R.id.praised_number_tv).text =
                        Utils.numberFormatterConverter(video.enjoyedNum)
                    video.enjoyed = false
                    FireLog.recordEvent(
                        video.id,
                        null,
                        video.channel,
                        video.tracker,
                        action = LogAction.CANCEL_ENJOY
                    )
                } else {
                    video.enjoyedNum = video.enjoyedNum + 1
                    holder.itemView.findViewById<TextView>(R.id.praised_number_tv).text =
                        Utils.numberFormatterConverter(video.enjoyedNum)
                    video.enjoyed = true
                    FireLog.recordEvent(
                        video.id,
                        null,
                        video.channel,
                        video.tracker,
                        action = LogAction.ENJOY
                    )
                }
                tv.setLikeEffect(
                    video.enjoyed,
                    ColorUtils.getColor(R.color.text_0)
                )
                // The presenter gets the state before the toggle, so true means the like is being
                // removed; the view's selected state flips only after this call.
                LikeAndFavorPresenter(this).setLike(tv.isSelected, video.id)
                tv.isSelected = !tv.isSelected
            })
        holder.itemView.findViewById<TextView>(R.id.mark_number_tv)
            .setOnClickListener(View.OnClickListener {
                if (FastClickUtil.isFastClick())
                    return@OnClickListener
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(holder.itemView.context)
                    return@OnClickListener
                }
                // Works like the like handler, except the log event uses the fixed video item type
                // and detail channel instead of the item's own channel.
                val video = mData[holder.adapterPosition]
                if (it.isSelected) {
                    video.bookmarkNum = video.bookmarkNum - 1
                    holder.itemView.findViewById<TextView>(R.id.mark_number_tv).text =
                        Utils.numberFormatterConverter(video.bookmarkNum)
                    video.isBookmarked = false
                    FireLog.recordEvent(
                        video.id,
                        ItemType.VIDEO.value,
                        LogChannel.EXP_DETAIL.value,
                        video.tracker,
                        action = LogAction.CANCEL_BOOKMARK
                    )
                } else {
                    video.bookmarkNum = video.bookmarkNum + 1
                    holder.itemView.findViewById<TextView>(R.id.mark_number_tv).text =
                        Utils.numberFormatterConverter(video.bookmarkNum)
                    video.isBookmarked = true
                    FireLog.recordEvent(
                        video.id,
                        ItemType.VIDEO.value,
                        LogChannel.EXP_DETAIL.value,
                        video.tracker,
                        action = LogAction.BOOKMARK
                    )
                }
                // As with likes, the state before the tap is sent, and only then flipped, so the
                // next tap goes the other way.
                LikeAndFavorPresenter(this).setFavor(it.isSelected, video.id)
                it.isSelected = !it.isSelected
            })
        // Only sends the follow request; the icon is not hidden here, so it stays visible until
        // the page is rebound with new follow data.
        holder.itemView.findViewById<ImageView>(R.id.follow_iv).setOnClickListener(View.OnClickListener {
            val user = mData[holder.adapterPosition].user
            if (Utils.isGuestUser()) {
                Utils.gotoLogin(holder.itemView.context)
                return@OnClickListener
            }
            LikeAndFavorPresenter(this).followUser(user.id)
        })
        holder.itemView.findViewById<TextView>(R.id.no_more_video_hide_iv)
            .setOnClickListener(View.OnClickListener {
                holder.itemView.findViewById<Group>(R.id.no_more_video_hint_group).visibility =
                    View.GONE
            })
        // Posts CloseDoc and then RefreshEvent on the default bus, in that order, for whatever
        // subscribers are registered.
        holder.itemView.findViewById<TextView>(R.id.no_more_video_tv).setOnClickListener(View.OnClickListener {
            EventBus.getDefault().post(CloseDoc())
            EventBus.getDefault().post(RefreshEvent())
        })
        holder.itemView.findViewById<TextView>(R.id.content_title_tv).setOnClickListener(View.OnClickListener {
            // The activity and routine blocks are separate, so a video with both opens the
            // activity web page and also the routine detail screen, logging a click for each.
            mData[holder.adapterPosition].run {
                this.activityEvent?.run {
                    // The hybrid page URL gets page set to 1 and the activity id added as query
                    // values before the web screen opens with the title 活动.
                    WebViewActivity.showActivity(
                        holder.itemView.context,
                        WebUtil.getHybridPageUrl(
                            this.link,
                            mutableMapOf(
                                "page" to "1",
                                "activityId" to this.id
                            )
                        ),
                        "活动", false, false
                    )
                    FireLog.recordEvent(
                        this.id, ItemType.ACTIVITY.value,
                        LogChannel.EXP_DETAIL.value, this.tracker, action = LogAction.CLK,
                    )
                }

                this.routineDetail?.run {
                    FireLog.recordEvent(
                        this.id, ItemType.ROUTINE.value,
                        LogChannel.EXP_DETAIL.value, this.tracker, action = LogAction.CLK,
                    )
                    RoutineDetailActivity.showActivity(
                        holder.itemView.context,
                        this.id
                    )
                }
            }
        })

        return holder
    }

    override fun showError(e: Throwable) {

    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun likeSuccess() {

    }

    override fun likeFail() {

    }

    override fun favorSuccess() {

    }

    override fun favorFail() {

    }

    override fun unFavorSuccess() {

    }

    override fun unLikeSuccess() {
    }

}
