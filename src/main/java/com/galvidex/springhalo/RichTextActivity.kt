/*
 * Shows one rich-text article, with its content blocks, topic tags, author header, like, bookmark,
 * share and follow actions, and a paged comment list. initView takes the doc id from the intent,
 * or from the "push_id" preference with the push channel, and asks RichTextPresenter for the
 * article. updateFeedUI then binds everything, requests the first comment page, logs a read event,
 * and starts the guides and the view countdown. Comments live in comments and are mirrored into
 * commentSections as one CommentSection each. updateCommentUI replaces them, and addMoreCommentUI
 * appends pages requested when the scroll view reaches its bottom. EventBus events for replies,
 * deletions, bookmark changes and closing are received between the register call in initView and
 * the unregister call in onDestroy. richText and writer are lateinit and set only in updateFeedUI,
 * so code that reads them runs only after the article has loaded.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.svideo.base.UIConfigManager
import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.cpiz.android.bubbleview.BubbleTextView
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.adapter.CommentSection
import com.galvidex.springhalo.adapter.FeedViewAdapter
import com.galvidex.springhalo.adapter.TopicAdapter
import com.galvidex.springhalo.customview.CustomRecyclerView
import com.galvidex.springhalo.customview.EmptyCoverView
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.customview.FloatingWidget
import com.galvidex.springhalo.data.Comment
import com.galvidex.springhalo.data.FirstLevelComment
import com.galvidex.springhalo.data.GuideItem
import com.galvidex.springhalo.data.RichTextContent
import com.galvidex.springhalo.data.RichTextExp
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.BookmarkDoc
import com.galvidex.springhalo.eventlistener.CanceledBookmarkDoc
import com.galvidex.springhalo.eventlistener.CloseDoc
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.exception.ResNotFoundException
import com.galvidex.springhalo.fragment.BottomEditTextFragment
import com.galvidex.springhalo.fragment.DeleteComment
import com.galvidex.springhalo.fragment.RichTextReply
import com.galvidex.springhalo.fragment.share.ShareAndReportFragment
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.LikeAndFavorPresenter
import com.galvidex.springhalo.presenter.RichTextPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.GlideUtil
import com.galvidex.springhalo.utils.GuideControlTimer
import com.galvidex.springhalo.utils.GuideType
import com.galvidex.springhalo.utils.GuideUtil
import com.galvidex.springhalo.utils.prepareSpanString
import com.galvidex.springhalo.utils.QuestHelper
import com.galvidex.springhalo.utils.ScoreManager
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.LikeAndFavorView
import com.galvidex.springhalo.view.RichTextView
import com.pixplicity.easyprefs.library.Prefs
import de.hdodenhof.circleimageview.CircleImageView
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Intent extra key for the source channel. The companion builders write the same literal text.
 */
const val CHANNEL = "channel_from"

class RichTextActivity : BaseActivity<RichTextView, RichTextPresenter>(), RichTextView,
    View.OnClickListener, LikeAndFavorView {

    companion object {

        /**
         * Empty strings are left out of the intent. Without an "id" extra, initView falls back to
         * the saved push id.
         */
        fun openActivity(context: Context, docId: String = "", channel: String = "") {
            val intent = Intent(context, RichTextActivity::class.java)
            if (!StringUtils.isEmpty(docId)) {
                intent.putExtra("id", docId)
            }
            if (!StringUtils.isEmpty(channel)) {
                intent.putExtra("channel_from", channel)
            }
            ActivityUtils.startActivity(intent)
        }

        /**
         * Builds the same intent as openActivity but returns it instead of starting it.
         */
        fun getShowActivityIntent(context: Context, docId: String = "", channel: String = ""): Intent {
            val intent = Intent(context, RichTextActivity::class.java)
            if (!StringUtils.isEmpty(docId)) {
                intent.putExtra("id", docId)
            }
            if (!StringUtils.isEmpty(channel)) {
                intent.putExtra("channel_from", channel)
            }
            return intent
        }
    }

    /**
     * Local counts for likes and bookmarks. onClick and the bookmark events change them before any
     * server reply, and the labels are drawn from them.
     */
    private var likeCount: Int = 0
    private var favorCount: Int = 0
    private lateinit var feedLayoutManager: RecyclerView.LayoutManager
    /**
     * Set by updateFeedUI. The share action and the bookmark event handlers read it.
     */
    lateinit var richText: RichTextExp
    private lateinit var feedAdapter: FeedViewAdapter
    private lateinit var commentLayoutManager: LinearLayoutManager
    override fun createPresenter(): RichTextPresenter = RichTextPresenter(
        this
    )

    override fun createView(): Int {
        return R.layout.activity_rich_text
    }

    /**
     * The article status from the feed, forwarded to the share fragment.
     */
    private var status: Int = 0
    lateinit var writer: User
    private var loading: Boolean = false
    /**
     * Shared by reference with feedAdapter, which is built over this same list in initView. The
     * share action reads the picture of its first item.
     */
    private var contents: MutableList<RichTextContent> = mutableListOf()
    private val topicTags = mutableListOf<String>()
    /**
     * Built when the activity is constructed, over topicTags, which updateFeedUI refills in place.
     */
    private val topicAdapter = TopicAdapter(topicTags)
    override fun initData() {
        findViewById<TextView>(R.id.add_comment_input_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Guest users are sent to login instead of the comment editor.
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(this@RichTextActivity)
                    return
                }
                BottomEditTextFragment.newInstance(docId, false, "", "", tracker).show(
                    supportFragmentManager,
                    "rich_text_reply"
                )
            }

        })

        findViewById<NestedScrollView>(R.id.scroll_view)
            .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    nestedScrollView: NestedScrollView,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // Child 0 is the scroll content, so diff is the largest possible scroll
                    // offset. Example: content 3000px in an 1800px viewport loads more only when
                    // scrollY is exactly 1200.
                    val view = nestedScrollView.getChildAt(0)
                    val diff = view.measuredHeight - nestedScrollView.measuredHeight
                    if (scrollY == diff) {
                        presenter.loadMoreComment(docId)
                    }
                }
            })

        val button = findViewById<Button>(R.id.feed_follow_btn)
        // The follow button stays disabled until updateFeedUI knows the writer, because its click
        // path reads writer.
        button.isEnabled = false
        loadAddCommentGuide()
    }

    override fun initView() {
        // Registered first, so that events posted while the article loads are not missed.
        EventBus.getDefault().register(this)
        setSupportActionBar(findViewById(R.id.rich_text_toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(null)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_triangle, null))
        }

        feedLayoutManager = LinearLayoutManager(this)
        feedAdapter = FeedViewAdapter(contents)
        findViewById<RecyclerView>(R.id.feed_list_view).layoutManager = feedLayoutManager
        findViewById<RecyclerView>(R.id.feed_list_view).adapter = feedAdapter
        // The channel extra is used if present; otherwise the EXP_DETAIL default stays.
        channel = intent.getStringExtra(CHANNEL) ?: channel
        val idExtra = intent.getStringExtra("id")
        // With no "id" extra, the saved push id is used and the channel is forced to the push
        // value, replacing any channel extra read above.
        if (idExtra != null) {
            docId = idExtra
        } else {
            docId = Prefs.getString("push_id", "")
            channel = LogChannel.PUSH.value
        }

        presenter.getFeedData(docId)

        // Nested scrolling is off for both lists, so the outer NestedScrollView does all the
        // scrolling. That is why load-more is driven by that view's offset.
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.feed_list_view), false)
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.feed_list_view_comment), false)

        commentLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.feed_list_view_comment).layoutManager = commentLayoutManager
        findViewById<RecyclerView>(R.id.feed_list_view_comment).adapter = commentSections
        findViewById<CustomRecyclerView>(R.id.topic_rr).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<CustomRecyclerView>(R.id.topic_rr).adapter = topicAdapter
    }

    override fun setStatusBar() {
        ImmersionBar.with(this).statusBarColor(R.color.app_white)
            .titleBar(findViewById<Toolbar>(R.id.rich_text_toolbar)).statusBarDarkFont(true).init()
    }

    /**
     * The button's selected state means followed. If the follow tip bubble is still visible once
     * followed, it is clicked programmatically, running that bubble's own click handling.
     */
    override fun followResult(isFollowed: Boolean) {
        findViewById<Button>(R.id.feed_follow_btn).isSelected = isFollowed
        val tips = findViewById<BubbleTextView>(R.id.rich_text_follow_btv)
        if (findViewById<Button>(R.id.feed_follow_btn).isSelected && tips.visibility == View.VISIBLE) {
            findViewById<BubbleTextView>(R.id.rich_text_follow_btv).performClick()
        }
    }

    /**
     * These callbacks do nothing, because onClick has already changed the counts and selection
     * before calling the presenter.
     */
    override fun likeSuccess() {
    }

    override fun likeFail() {
    }

    override fun unLikeSuccess() {
    }

    override fun favorSuccess() {
    }

    override fun unFavorSuccess() {
    }

    override fun favorFail() {
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
    }

    override fun onDisconnected() {
    }

    /**
     * Empty until initView sets it from the intent or the push preference.
     */
    private var docId: String = ""
    private var channel = LogChannel.EXP_DETAIL.value
    /**
     * Empty until the feed arrives. It is passed to the comment editor and to every logged event.
     */
    private var tracker = ""

    override fun updateFeedUI(data: RichTextExp) {
        // Any error cover from an earlier failed load is hidden.
        setEmptyState(false)
        richText = data
        findViewById<TextView>(R.id.feed_title).text = data.title
        title = data.title
        writerNickName = data.user.nickName
        findViewById<TextView>(R.id.feed_des).text = data.description
        if (data.description.isEmpty()) {
            findViewById<TextView>(R.id.feed_des).visibility = View.GONE
        }
        shareId = data.shareId
        status = data.status
        contents.clear()
        contents.addAll(data.content)
        feedAdapter.notifyDataSetChanged()
        topicTags.clear()
        // Only the topic names are kept for the tag list.
        topicTags.addAll(data.topics.map { it.name })
        topicAdapter.notifyDataSetChanged()

        val avatar = data.user.avatar
        GlideUtil.loadImage(this, avatar, imageView = findViewById<CircleImageView>(R.id.feed_user_icon_iv))
        findViewById<TextView>(R.id.feed_user_name_tv).text = data.user.nickName
        bindUserTags(data)
        writer = data.user
        // The author's own article hides the follow button. Otherwise the button is enabled, shown
        // and set from isFollowing.
        if (writer.id == UserManager.user.id) {
            findViewById<Button>(R.id.feed_follow_btn).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.feed_follow_btn).isEnabled = true
            findViewById<Button>(R.id.feed_follow_btn).visibility = View.VISIBLE
            followResult(writer.isFollowing)
        }
        UserManager.setUserVerifyIcon(writer.type, findViewById<CircleImageView>(R.id.vip))
        likeCount = data.enjoyedNum
        favorCount = data.bookmarkNum
        findViewById<TextView>(R.id.like_tv).text = Utils.numberFormatterConverter(likeCount)
        findViewById<TextView>(R.id.favor_btn).text = Utils.numberFormatterConverter(favorCount)
        findViewById<TextView>(R.id.comment_btn).text = Utils.numberFormatterConverter(data.commentNum)
        // The first comment page is requested with the feed's id. Later refetches use docId
        // instead.
        presenter.getFirstLevelComment(data.id)
        findViewById<TextView>(R.id.favor_btn).isSelected = data.isBookmarked
        findViewById<TextView>(R.id.like_tv).isSelected = data.enjoyed

        shareUrl = data.shareUrl
        // The event label is shown only when the feed has an activity event. Otherwise it keeps
        // its layout visibility.
        data.activityEvent?.let {
            findViewById<TextView>(R.id.act_name_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.act_name_tv).text = it.title
            findViewById<TextView>(R.id.act_name_tv).setOnClickListener(
                ActivityEventClickListener(
                    it,
                    this
                )
            )
        }
        // Click listeners are attached only now, because onClick reads writer, richText, contents
        // and tracker, which are all filled above.
        findViewById<Button>(R.id.feed_follow_btn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.feed_share_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.like_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.favor_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.comment_btn).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.feed_user_icon_iv).setOnClickListener(this)
        tracker = data.tracker
        // The read event is logged with the tracker just received.
        FireLog.recordEvent(docId, ItemType.RICH_TEXT.value, channel, tracker, action = LogAction.READ)
        showUserGuides()
    }

    /**
     * The user's tag string is split on commas. Example: "a,b,c" shows "a" and "b" in the two tag
     * views and drops "c". A tag without a comma fills only the first view.
     */
    private fun bindUserTags(exp: RichTextExp) {
        val user = exp.user
        if (!TextUtils.isEmpty(user.tag)) {
            if (user.tag.contains(",")) {
                val tags = user.tag.split(",")
                if (tags.isEmpty() || tags.size <= 1) {
                    return
                }
                findViewById<TextView>(R.id.user_tag_1_tv).apply {
                    visibility = View.VISIBLE
                    text = tags[0]
                }
                findViewById<TextView>(R.id.user_tag_2_tv).apply {
                    visibility = View.VISIBLE
                    text = tags[1]
                }
            } else {
                findViewById<TextView>(R.id.user_tag_1_tv).apply {
                    visibility = View.VISIBLE
                    text = user.tag
                }
            }
        } else { // no user tag
            // With no tag, the name is drawn at 13sp and re-anchored to fill the space between the
            // avatar and the follow button, aligned to the avatar's bottom.
            findViewById<TextView>(R.id.feed_user_name_tv).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                val params = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    startToEnd = R.id.feed_user_icon_iv
                    endToStart = R.id.feed_follow_btn
                    bottomToBottom = R.id.feed_user_icon_iv
                    marginStart = ConvertUtils.dp2px(8f)
                    marginEnd = ConvertUtils.dp2px(8f)
                }
                layoutParams = params
            }
        }
    }

    override fun showCommentLoading() {
        // The footer shows the loading text with a loading drawable and is not clickable.
        findViewById<TextView>(R.id.load_more_tv).apply {
            visibility = View.VISIBLE
            text = StringUtils.getString(R.string.loading)
            UIConfigManager.setImageResourceConfig(this, 0, 0, R.drawable.loading)
            setOnClickListener(null)
        }
    }

    private fun hideCommentEmpty() {
        findViewById<ImageView>(R.id.comment_empty_image).visibility = View.GONE
        findViewById<TextView>(R.id.comment_empty_text).visibility = View.GONE
    }

    private fun showNoComments() {
        // Used when the article has no comments. The footer is hidden and the empty picture and
        // text are shown.
        findViewById<TextView>(R.id.load_more_tv).apply {
            visibility = View.GONE
        }
        findViewById<ImageView>(R.id.comment_empty_image).visibility = View.VISIBLE
        findViewById<TextView>(R.id.comment_empty_text).visibility = View.VISIBLE
    }

    override fun showCommentNoMore() {
        // The footer shows the end-of-list text with its drawables cleared.
        findViewById<TextView>(R.id.load_more_tv).apply {
            visibility = View.VISIBLE
            text = StringUtils.getString(R.string.end_of_list)
            setTextColor(getColor(R.color.text_4))
            UIConfigManager.setImageResourceConfig(this, 0, 0, 0)
            setOnClickListener(null)
        }
    }

    override fun showCommentLoadError(throwable: Throwable) {
        // A failed comment page shows a toast and the end-of-list footer, with no retry.
        Utils.showToastLong("加载评论出错")
        showCommentNoMore()
    }

    override fun showError(throwable: Throwable) {
        // Each exception type picks a cover for the whole page. Only NetWorkException gets a retry
        // button, which refetches the article with docId. Any other throwable leaves the page as
        // it is.
        when (throwable) {
            is ApiException -> {
                findViewById<EmptyCoverView>(R.id.empty_cover_v).setCoverType(EmptyType.SERVER_ERROR, false)
                setEmptyState(true)
            }
            is ResNotFoundException -> {
                findViewById<EmptyCoverView>(R.id.empty_cover_v).setCoverType(EmptyType.NO_DATA_FOUND, false)
                setEmptyState(true)
            }
            is NetWorkException -> {
                findViewById<EmptyCoverView>(R.id.empty_cover_v).setCoverType(EmptyType.NO_NET, true)
                setEmptyState(true)
                findViewById<EmptyCoverView>(R.id.empty_cover_v).retryBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        presenter.getFeedData(docId)
                    }
                })
            }
        }
    }

    /**
     * Shows either the error cover or the article, its top operation bar and the comment bar,
     * never both sets.
     */
    private fun setEmptyState(showEmpty: Boolean) {
        findViewById<EmptyCoverView>(R.id.empty_cover_v).visibility = if (showEmpty) View.VISIBLE else View.GONE
        findViewById<NestedScrollView>(R.id.scroll_view).visibility = if (showEmpty) View.GONE else View.VISIBLE
        findViewById<ConstraintLayout>(R.id.top_operate_layout).visibility = if (showEmpty) View.GONE else View.VISIBLE
        findViewById<ConstraintLayout>(R.id.comment_layout).visibility = if (showEmpty) View.GONE else View.VISIBLE
    }

    override fun updateCommentUI(data: FirstLevelComment) {
        // The sections and the comments list are both rebuilt, so their order stays the same.
        commentSections.removeAllSections()
        comments.clear()
        comments.addAll(data.comments)
        comments.forEach {
            commentSections.addSection(
                CommentSection(
                    supportFragmentManager,
                    it,
                    it.child,
                    commentSections
                )
            )
        }
        commentSections.notifyDataSetChanged()
        findViewById<TextView>(R.id.total_number).text = "共 " + Utils.numberFormatterConverter(data.commentNum) + " 条评论"
        findViewById<TextView>(R.id.comment_btn).text = Utils.numberFormatterConverter(data.commentNum)
        // A nonzero count shows the end-of-list footer below the first page. A count of 0 shows
        // the empty state instead.
        if (data.commentNum != 0) {
            showCommentNoMore()
        } else {
            showNoComments()
        }
    }

    /**
     * New comments are appended as extra sections. The total count labels are not changed here.
     */
    override fun addMoreCommentUI(data: FirstLevelComment) {
        loading = false
        comments.addAll(data.comments)
        data.comments.forEach {
            commentSections.addSection(
                CommentSection(
                    supportFragmentManager,
                    it,
                    it.child,
                    commentSections
                )
            )
        }
        commentSections.notifyDataSetChanged()
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
        loading = false
    }

    override fun onClick(view: View?) {
        // Taps that come too close together are dropped before any branch runs.
        if (FastClickUtil.isFastClick()) {
            return
        }
        view?.let {
            when (view.id) {
                R.id.feed_share_btn -> {
                    // Needs at least one content block for the picture. The platform parameter is
                    // appended with "&", so shareUrl already has to carry a query string.
                    ShareAndReportFragment.newInstance(
                        docId,
                        false,
                        contents[0].pic,
                        shareUrl + "&platform=2",
                        writer.id == UserManager.user.id,
                        tracker,
                        UserManager.user.id,
                        shareId,
                        title,
                        writerNickName,
                        status,
                        richText.cover?.width ?: 0,
                        richText.cover?.height ?: 0,
                        richText.isBookmarked,
                        ItemType.RICH_TEXT.value,
                        logChannel = LogChannel.EXP_DETAIL.value
                    ).show(supportFragmentManager, "tag_share_and_report_dialog")
                }
                // The count and label change first, the event is logged, and then setLike gets the
                // selection from before the flip. Example: selected with 10 likes shows 9, logs
                // CANCEL_ENJOY, calls setLike(true, docId) and deselects.
                R.id.like_tv -> {
                    if (Utils.isGuestUser()) {
                        Utils.gotoLogin(this)
                        return
                    }
                    if (findViewById<TextView>(R.id.like_tv).isSelected) {
                        --likeCount
                        findViewById<TextView>(R.id.like_tv).text = Utils.numberFormatterConverter(likeCount)
                        FireLog.recordEvent(docId, ItemType.RICH_TEXT.value, channel,
                            tracker, action = LogAction.CANCEL_ENJOY)
                    } else {
                        ++likeCount
                        findViewById<TextView>(R.id.like_tv).text = Utils.numberFormatterConverter(likeCount)
                        FireLog.recordEvent(docId, ItemType.RICH_TEXT.value, channel,
                            tracker, action = LogAction.ENJOY)
                    }
                    LikeAndFavorPresenter(this).setLike(
                        view.isSelected,
                        docId
                    )
                    it.isSelected = !view.isSelected
                }
                // Follows the same order as the like branch, and also stores the new bookmark
                // state in richText so that the share sheet gets it.
                R.id.favor_btn -> {
                    if (Utils.isGuestUser()) {
                        Utils.gotoLogin(this)
                        return
                    }
                    if (findViewById<TextView>(R.id.favor_btn).isSelected) {
                        --favorCount
                        findViewById<TextView>(R.id.favor_btn).text = Utils.numberFormatterConverter(favorCount)
                        FireLog.recordEvent(docId, ItemType.RICH_TEXT.value, channel,
                            tracker, action = LogAction.CANCEL_BOOKMARK)
                    } else {
                        ++favorCount
                        findViewById<TextView>(R.id.favor_btn).text = Utils.numberFormatterConverter(favorCount)
                        FireLog.recordEvent(docId, ItemType.RICH_TEXT.value, channel,
                            tracker, action = LogAction.BOOKMARK)
                    }
                    LikeAndFavorPresenter(this).setFavor(
                        view.isSelected,
                        docId
                    )
                    richText.isBookmarked = !view.isSelected
                    it.isSelected = !view.isSelected
                }
                R.id.feed_follow_btn -> {
                    if (Utils.isGuestUser()) {
                        Utils.gotoLogin(this)
                        return
                    }
                    // The selection flips at once. followResult sets it again from the server
                    // reply.
                    if (findViewById<Button>(R.id.feed_follow_btn).isSelected) {
                        presenter.unFollowUser(writer.id)
                        findViewById<Button>(R.id.feed_follow_btn).isSelected = false
                    } else {
                        presenter.followUser(writer.id)
                        findViewById<Button>(R.id.feed_follow_btn).isSelected = true
                    }
                }
                R.id.feed_user_icon_iv -> {
                    UserProfileActivity.showActivity(this, writer.id)
                }
                R.id.comment_btn -> {
                    // Posted so that the scroll runs after pending layout. The target is the
                    // comment list's top within the scroll content.
                    findViewById<NestedScrollView>(R.id.scroll_view).post {
                        findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0, findViewById<RecyclerView>(R.id.feed_list_view_comment).top)
                    }
                    LogUtils.d("scroll to recycler view")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateComment(data: RichTextReply) {
        loadAddCommentGuide()
        hideCommentEmpty()
        presenter.getFirstLevelComment(docId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun BookmarkDoc(data: BookmarkDoc) {
        // Applies only to this article. The count goes up by 1 and is drawn as a plain number
        // rather than through numberFormatterConverter.
        if (richText.id == data.docid) {
            richText.isBookmarked = true
            favorCount = favorCount + 1
            richText.bookmarkNum = favorCount
            findViewById<TextView>(R.id.favor_btn).isSelected = richText.isBookmarked
            findViewById<TextView>(R.id.favor_btn).text = richText.bookmarkNum.toString()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePage(data: CloseDoc) {
        finish()
    }

    /**
     * No threadMode means the handler runs on the posting thread. Only the first page of
     * comments is refetched.
     */
    @Subscribe
    fun deleteComment(data: DeleteComment) {
        presenter.getFirstLevelComment(docId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun CanceledBookmarkDoc(data: CanceledBookmarkDoc) {
        // This mirrors BookmarkDoc, lowering the count by 1 for this article only.
        if (richText.id == data.docid) {
            richText.isBookmarked = false
            favorCount = favorCount - 1
            richText.bookmarkNum = favorCount
            findViewById<TextView>(R.id.favor_btn).isSelected = richText.isBookmarked
            findViewById<TextView>(R.id.favor_btn).text = richText.bookmarkNum.toString()
        }
    }

    /**
     * The home arrow goes back. True is returned for every item, so no item reaches the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * finish runs the overridden finish below, which clears the draft and stops the timers.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onStop() {
        // Guide timers stop and the view countdown pauses while the page is hidden. onRestart
        // resumes the countdown.
        super.onStop()
        stopGuideTimers()
        findViewById<FloatingWidget>(R.id.counter_view_fw).run {
            QuestHelper.pauseCountDown(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Closing removes the saved comment draft. It also records the floating widget's position,
     * clears every guide timer and pauses the countdown.
     */
    override fun finish() {
        super.finish()
        // clear the saved comment draft
        Prefs.remove("comment_draft")
        findViewById<FloatingWidget>(R.id.counter_view_fw).run {
            recordPosition()
            GuideControlTimer.stopAllAndClear()
            QuestHelper.pauseCountDown(this)
        }
    }

    override fun onRestart() {
        super.onRestart()
        findViewById<FloatingWidget>(R.id.counter_view_fw).run {
            // The countdown resumes for the same docId, with the same widget.
            QuestHelper.resumeCountDown(docId, this)
        }
    }

    /**
     * Once the window has focus and is laid out, the floating widget is limited to between the
     * toolbar's bottom edge and two thirds of the app screen height. On a 2400px screen, that
     * height is 1600f.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            findViewById<FloatingWidget>(R.id.counter_view_fw).run {
                val toolbarBottom = this@RichTextActivity.findViewById<Toolbar>(R.id.rich_text_toolbar).let {
                    it.y + it.height
                }
                setTopBottomLimitation(toolbarBottom, ScreenUtils.getAppScreenHeight() / 3f * 2f)
            }
        }
    }

    private var shareUrl: String = ""
    /**
     * One section per first-level comment. Each CommentSection also gets this adapter.
     */
    private val commentSections = SectionedRecyclerViewAdapter()
    private var comments: MutableList<Comment> = mutableListOf()
    private var shareId: String = ""
    private var title: String = ""
    private var writerNickName: String = ""

    /**
     * When the viewer neither follows nor is the writer, the follow tip (20000) and then the
     * comment tip (10000) are queued. Otherwise only the comment tip is queued. After that, the
     * view quest countdown starts.
     */
    private fun showUserGuides() {
        val commentBtv = findViewById<BubbleTextView>(R.id.rich_text_comment_btv)
        if (!writer.isFollowing && !UserManager.isCurrentLoginUser(writer.id)) {
            val followBtv = findViewById<BubbleTextView>(R.id.rich_text_follow_btv)
            GuideControlTimer.putGuideView(
                mutableListOf(
                    GuideItem(
                        20000,
                        followBtv,
                        GuideType.ARTICLE_FOLLOW,
                        action = {
                            // hide the follow tip once the writer is followed
                            if (findViewById<Button>(R.id.feed_follow_btn).isSelected) {
                                followBtv.visibility = View.GONE
                            }
                        }
                    ),
                    GuideItem(
                        10000,
                        commentBtv,
                        GuideType.ARTICLE_COMMENT
                    )
                )
            )
        } else {
            // show add comment guide
            GuideControlTimer.putGuideView(
                mutableListOf(
                    GuideItem(
                        10000,
                        commentBtv,
                        GuideType.ARTICLE_COMMENT
                    )
                )
            )
        }
        showFollowAndCommentGuideDone()
    }

    private fun stopGuideTimers() {
        GuideControlTimer.stopAllAndClear()
    }

    /**
     * Starts the view quest for this article on the floating widget. Each of the two callbacks
     * checks its own guide against the score bubble.
     */
    private fun showFollowAndCommentGuideDone() {
        // start quest count down
        QuestHelper.startUserViewQuest(
            richText.id,
            findViewById<FloatingWidget>(R.id.counter_view_fw),
            false,
            {
                GuideUtil.checkGuide(
                    guideType = GuideType.ARTICLE_FIRST_SHOWN,
                    context = this@RichTextActivity,
                    bubbleText = findViewById<BubbleTextView>(R.id.score_btv)
                )
            },
            {
                GuideUtil.checkGuide(
                    guideType = GuideType.ARTICLE_VIEW_MORE,
                    context = this@RichTextActivity,
                    bubbleText = findViewById<BubbleTextView>(R.id.score_btv)
                )
            }
        )
    }

    /**
     * Called from initData and after every reply. When a guide is returned, its text is rendered
     * as a span into the comment input. A null result leaves the input unchanged.
     */
    private fun loadAddCommentGuide() {
        ScoreManager.fetchAddCommentInfoGuide {
            it?.let {
                findViewById<TextView>(R.id.add_comment_input_tv).run {
                    it.prepareSpanString(
                        GuideType.ADD_COMMENT_SCORE,
                        this
                    )
                }
            }

        }
    }
}
