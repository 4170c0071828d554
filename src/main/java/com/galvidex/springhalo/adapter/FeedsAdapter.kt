/*
 * Lists feed entries in a RecyclerView that may use a staggered grid, showing video and article
 * cards, draft cards, campaign cards, recommendation hints and an optional footer row.
 * getItemViewType maps each entry to a view type, and onCreateViewHolder inflates the layout and
 * attaches its click listeners once per holder. onBindViewHolder then fills the views from the
 * current entry. The click listeners change the shared data list in place: like counts,
 * recommendation points and draft removal. footerView and the last-read fields carry state from
 * binding to the public methods setRefreshingState and refreshLastReadFeed.
 */
package com.galvidex.springhalo.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.aliyun.svideo.base.UIConfigManager
import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.galvidex.springhalo.R
import com.galvidex.springhalo.UserCenterExpTab
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.customview.labeltext.LabelTextView
import com.galvidex.springhalo.data.ARTICLE_TYPE
import com.galvidex.springhalo.data.DRAFT_TYPE
import com.galvidex.springhalo.data.EVENT_TYPE
import com.galvidex.springhalo.data.FEED_FOOTER
import com.galvidex.springhalo.data.Feed
import com.galvidex.springhalo.data.IFeedType
import com.galvidex.springhalo.data.RECOMMEND_HINT
import com.galvidex.springhalo.data.RecommendHint
import com.galvidex.springhalo.data.UNKNOWN_TYPE
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.data.VIDEO_TYPE
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshState
import com.galvidex.springhalo.extension.getFormattedRecommendDate
import com.galvidex.springhalo.presenter.LikeAndFavorPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.LikeAndFavorView
import kotlinx.android.synthetic.main.index_feed_footer_layout.view.*
import kotlinx.android.synthetic.main.item_activity_feed.view.*
import kotlinx.android.synthetic.main.item_feed.view.*
import kotlinx.android.synthetic.main.item_feed_draft.view.*
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements LikeAndFavorView so it can act as the view passed to LikeAndFavorPresenter. mType 1
 * adds a read-count label, enableFooter appends one extra row after the data, enableIndexHighLight
 * turns on the points hint, and subType chooses which label a card shows.
 */
class FeedsAdapter(
    private val data: MutableList<IFeedType> = mutableListOf(),
    var mType: Int = 0,
    var enableFooter: Boolean = false,
    var enableIndexHighLight: Boolean = false, //是否展示推荐描述
    var subType: UserCenterExpTab = UserCenterExpTab.USER_RECOMMEND_EXP_TAB
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LikeAndFavorView {

    /**
     * Holds the footer holder from the most recent FEED_FOOTER creation. It stays null until the
     * footer row is first created, and until then setRefreshingState does nothing.
     */
    private var footerView: FeedFooterView? = null
    /**
     * Stays null until refreshLastReadFeed loads it. checkLastReadItem compares each bound feed's
     * id against it.
     */
    private var lastReadFeedId: String? = null
    /**
     * -1 means no bound card has matched lastReadFeedId yet. Otherwise it is the adapter position
     * of the last card bound with the marker.
     */
    private var lastReadPosition = -1
    override fun getItemCount(): Int {
        // The footer takes the slot just past the data. With 10 entries and the footer enabled,
        // the count is 11 and index 10 is the footer.
        return if (enableFooter) data.size + 1 else data.size
    }

    // 1/2: feed, 3: activity, 9: draft, 92: footer, 95: recommend hint
    override fun getItemViewType(position: Int): Int {
        // The base result is discarded; only the value from the when below is returned.
        super.getItemViewType(position)
        return when {
            // This means position == data.size, the footer slot. It must be tested first, because
            // data[position] would be out of range there.
            enableFooter && position + 1 == data.size + 1 -> {
                FEED_FOOTER
            }
            data[position] is Feed -> {
                val feed = data[position] as Feed
                when {
                    // A draft gets DRAFT_TYPE whatever its feed type is.
                    feed.isDraft -> {
                        DRAFT_TYPE
                    }
                    else -> {
                        // Known types map to themselves; any other type falls back to
                        // UNKNOWN_TYPE. onCreateViewHolder gives UNKNOWN_TYPE and EVENT_TYPE the
                        // same campaign layout.
                        when (feed.type) {
                            VIDEO_TYPE -> VIDEO_TYPE
                            ARTICLE_TYPE -> ARTICLE_TYPE
                            EVENT_TYPE -> EVENT_TYPE
                            else -> UNKNOWN_TYPE
                        }
                    }
                }
            }
            data[position] is RecommendHint -> {
                RECOMMEND_HINT
            }
            else -> UNKNOWN_TYPE
        }
    }

    /**
     * Listeners are set once here, not on every bind. Each one looks up its entry through
     * holder.adapterPosition at click time, so a recycled holder acts on the entry it currently
     * shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIDEO_TYPE, ARTICLE_TYPE -> {
                val inflate = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed, parent, false)
                val holder = FeedItemView(inflate)
                // Tapping the hint sets the feed's points to 0, so highlightRecommended keeps the
                // hint hidden on later binds. It then hides the hint and overlay and passes the
                // tap on as a click on the whole card.
                holder.itemView.recommend_desc_tv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (FastClickUtil.isFastClick()) return
                        if (data[holder.adapterPosition] is Feed) {
                            (data[holder.adapterPosition] as Feed).points = 0
                        }
                        v?.visibility = View.GONE
                        holder.itemView.item_card_holder_cv.foreground = null
                        holder.itemView.performClick()
                    }
                })
                // Guests are sent to login instead. The selected state stands for "liked", so the
                // count, the enjoyed flag and the logged event are updated locally before the
                // presenter is called.
                holder.itemView.like_tv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (FastClickUtil.isFastClick()) return
                        if (Utils.isGuestUser()) {
                            Utils.gotoLogin(holder.itemView.context)
                            return
                        }
                        val view = v as TextView
                        if (data[holder.adapterPosition] is Feed) {
                            val feed = data[holder.adapterPosition] as Feed
                            if (view.isSelected) {
                                feed.enjoyedNum = feed.enjoyedNum.minus(1)
                                view.text = Utils.numberFormatterConverter(feed.enjoyedNum)
                                feed.enjoyed = false
                                FireLog.recordEvent(feed.id, channel = feed.channel, tracker = feed.tracker, action = LogAction.CANCEL_ENJOY)
                            } else {
                                feed.enjoyedNum = feed.enjoyedNum.plus(1)
                                view.text = Utils.numberFormatterConverter(feed.enjoyedNum)
                                feed.enjoyed = true
                                FireLog.recordEvent(feed.id, channel = feed.channel, tracker = feed.tracker, action = LogAction.ENJOY)
                            }
                            // The presenter gets the state from before the toggle, and the flip
                            // happens afterwards. For example, with enjoyedNum 5 and the button
                            // unselected, the count becomes 6, setLike(false, id, true) is called,
                            // and the button becomes selected.
                            LikeAndFavorPresenter(this@FeedsAdapter).setLike(view.isSelected, feed.id, true)
                            view.isSelected = !view.isSelected
                        }
                    }
                })

                // Opens UserProfileActivity for the card's author, passing the author id under the
                // "user_id" extra.
                holder.itemView.circularImageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (FastClickUtil.isFastClick()) return
                        if (data[holder.adapterPosition] is Feed) {
                            val feed = data[holder.adapterPosition] as Feed
                            val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
                            intent.putExtra("user_id", feed.user.id)
                            holder.itemView.context.startActivity(intent)
                        }
                    }
                })
                // A tap on the user name is forwarded to the avatar. onBindViewHolder swaps this
                // listener for ViewHolderAvatarClickListener, which forwards the same way.
                holder.itemView.user_name_tv.setOnClickListener(FeedItemAvatarClickListener(holder))
                holder.itemView.cover_image_iv.setHeightRangeByRatio(0.5625f, 1.5f)
                holder
            }

            // The hint row gets no listeners. At bind time it falls into the else branch, which
            // only sets its visibility.
            RECOMMEND_HINT -> {
                val inflate = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recommend_hint_layout, parent, false)
                val holder = RecommendHintView(inflate)
                return holder
            }

            DRAFT_TYPE -> {
                val inflate =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_feed_draft, parent, false)
                val holder = FeedItemDraft(inflate)
                holder.itemView.delete_draft_iv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Returns when the holder is no longer tied to a position, for example
                        // during removal.
                        if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                        if (data[holder.adapterPosition] is Feed) {
                            val feed = data[holder.adapterPosition] as Feed
                            if (feed.isDraft) {
                                // For feed types 1 and 2, the stored draft is cleared through
                                // ContentHelper as well. Any other draft is only taken out of the
                                // list.
                                if (feed.type == 1 || feed.type == 2) ContentHelper.clearDraft()
                                // The entry is removed before the notify. holder.adapterPosition
                                // still gives the old index at that point, because the adapter has
                                // not been told of the change yet.
                                data.removeAt(holder.adapterPosition)
                                notifyItemRemoved(holder.adapterPosition)
                            }
                        }
                    }
                })
                holder
            }
            FEED_FOOTER -> {
                val inflate = LayoutInflater.from(parent.context)
                    .inflate(R.layout.index_feed_footer_layout, parent, false)
                // Every footer creation replaces the stored reference, so setRefreshingState
                // always acts on the newest footer holder.
                footerView = FeedFooterView(inflate)
                footerView!!
            }

            else -> {
                // Covers EVENT_TYPE and UNKNOWN_TYPE, which both use the campaign card layout.
                val inflate = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activity_feed, parent, false)
                val holder = FeedItemViewACT(inflate)
                // A tap on the campaign image is forwarded to the join button, so both open the
                // same page.
                holder.itemView.act_image.setOnClickListener(ActivityJoinClickListener(holder))
                holder.itemView.join_activity_btn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (FastClickUtil.isFastClick()) return
                        if (data[holder.adapterPosition] is Feed) {
                            val feed = data[holder.adapterPosition] as Feed
                            val url = feed.link
                            // The link gets query parameters added. A link L and id 7 give
                            // "L?activityId=7&page=1&share=0". The feed title is passed as the
                            // page title.
                            WebViewActivity.showActivity(
                                holder.itemView.context,
                                "$url?activityId=${feed.id}&page=1&share=0",
                                feed.title,
                                false,
                                false,
                                false,
                                null,
                                null,
                                null,
                                false
                            )
                            // Logs the click with the activity target type, which the like events
                            // do not set.
                            FireLog.recordEvent(feed.id, channel = feed.channel, tracker = feed.tracker, targetType = ItemType.ACTIVITY.value, action = LogAction.CLK)
                        }
                    }
                })
                holder
            }
        }
    }

    /**
     * In a staggered grid, hint rows and the footer are made to span every column. Other rows keep
     * their one-column span.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val params = holder.itemView.layoutParams
        // With no data, nothing is changed, and that includes the footer row.
        if (data.isEmpty()) {
            return
        }
        // The layoutPosition check comes before data is indexed. The entry itself is read through
        // adapterPosition.
        if (holder.layoutPosition < data.size && data[holder.adapterPosition] is RecommendHint && params is StaggeredGridLayoutManager.LayoutParams) {
            params.isFullSpan = true
        } else if (enableFooter && holder.layoutPosition == data.size && params != null && params is StaggeredGridLayoutManager.LayoutParams) {
            params.isFullSpan = true
        }

    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            getItemViewType(position) == VIDEO_TYPE || getItemViewType(position) == ARTICLE_TYPE -> {
                if (data[position] !is Feed) return
                val feed = data[position] as Feed
                val viewHolder = holder as FeedItemView
                UserManager.setUserVerifyIcon(feed.user.type, holder.itemView.vip)
                bindLabel(feed, viewHolder)
                highlightRecommended(feed, viewHolder)
                // When there is no cover, 0 x 0 is passed as the original size.
                holder.itemView.cover_image_iv.setOriginImageSize(feed.cover?.width ?: 0, feed.cover?.height ?: 0)
                // The image loads at its original size through the application-wide Glide
                // instance, with a placeholder and a fade transition.
                Glide.with(Muying.instance)
                    .load(feed.cover?.url)
                    .apply(
                        RequestOptions().placeholder(R.drawable.feed_zhanwei)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    )
                    .transition(GenericTransitionOptions.with(R.anim.alpha))
                    .into(holder.itemView.cover_image_iv)
                Glide.with(Muying.instance)
                    .load(feed.user.avatar)
                    .apply(RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei))
                    .into(holder.itemView.circularImageView)

                bindTitle(holder.itemView.title_tv, feed)

                holder.itemView.user_name_tv.text = feed.user.nickName
                // The user-name listener is replaced on every bind; the one set at creation time
                // does not survive the first bind.
                holder.itemView.user_name_tv.setOnClickListener(
                    ViewHolderAvatarClickListener
                        (
                        holder
                    )
                )
                // The like text and selection are restored from the feed, so a recycled holder
                // never keeps the previous card's like state.
                holder.itemView.like_tv.text = Utils.numberFormatterConverter(feed.enjoyedNum)
                holder.itemView.like_tv.isSelected = feed.enjoyed
                checkLastReadItem(viewHolder, feed)
            }
            getItemViewType(position) == DRAFT_TYPE -> {
                if (data[position] !is Feed) return
                val feed = data[position] as Feed
                val viewHolder = holder as FeedItemDraft
                Glide.with(holder.itemView)
                    .load(feed.cover?.url)
                    .apply(RequestOptions().placeholder(R.drawable.feed_zhanwei))
                    .transition(GenericTransitionOptions.with(R.anim.alpha))
                    .into(viewHolder.itemView.draft_cover_iv)
                // The time shown is the moment of binding, formatted with kk, the hours 1 to 24.
                viewHolder.itemView.draft_time_tv.setText(SimpleDateFormat("MM-dd kk:mm").format(Date(System.currentTimeMillis())))
            }
            getItemViewType(position) == EVENT_TYPE -> {
                if (data[position] !is Feed) return
                val feed = data[position] as Feed
                val viewHolder = holder as FeedItemViewACT
                val activityFeedCover = feed.activityFeed
                // The cover size and image are set only when the feed has a campaign cover.
                activityFeedCover?.let {
                    holder.itemView.act_image.setOriginImageSize(it.width, it.height)
                    Glide.with(Muying.instance)
                        .load(it.url)
                        .apply(RequestOptions().placeholder(R.drawable.feed_zhanwei))
                        .transition(GenericTransitionOptions.with(R.anim.alpha))
                        .into(viewHolder.itemView.act_image)
                }

                holder.itemView.activity_title_tv.text = feed.title
                holder.itemView.activity_desc_tv.text = feed.description
                // Once the user has joined, the button shows the joined text and is disabled.
                // Otherwise it shows the join text and is enabled.
                if (feed.participate) {
                    holder.itemView.join_activity_btn.text = "已参加"
                    holder.itemView.join_activity_btn.isEnabled = false
                } else {
                    holder.itemView.join_activity_btn.text = "立即参与"
                    holder.itemView.join_activity_btn.isEnabled = true
                }
            }
            else -> {
                // Reached by the footer, hint and unknown-type rows. They show only when there are
                // at least 2 entries, so with 1 entry they are hidden.
                holder.itemView.visibility = if (data.size > 1) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Forwards a click to the avatar view of whatever holder it was built with.
     */
    class ViewHolderAvatarClickListener(private val holder: RecyclerView.ViewHolder) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            holder.itemView.circularImageView.performClick()
        }
    }

    class FeedItemAvatarClickListener(private val view: FeedItemView) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.itemView.circularImageView.performClick()
        }
    }

    /**
     * Forwards the click to the join button's listener.
     */
    class ActivityJoinClickListener(private val act: FeedItemViewACT) : View.OnClickListener {
        override fun onClick(v: View?) {
            act.itemView.join_activity_btn.performClick()
        }
    }

    /**
     * The play icon shows only for feed type 1. The when on subType below runs after the mType
     * block, so where a branch sets event_label_tv text, that text replaces the read count.
     */
    private fun bindLabel(feed: Feed, holder: RecyclerView.ViewHolder) {
        holder.itemView.video_cover_play_iv.visibility =
            if (feed.type == 1) View.VISIBLE else View.GONE
        if (mType == 1) {
            // With mType 1, the label shows only when readNum is above 0. Its text is the
            // formatted count.
            holder.itemView.event_label_tv.visibility = if (feed.readNum > 0) View.VISIBLE else View.GONE
            holder.itemView.event_label_tv.text = Utils.numberFormatterConverter(feed.readNum)
        }
        when (subType) {
            // Tabs in this list always show the read count, with the viewed icon.
            UserCenterExpTab.USER_VIDEO_EXP_TAB, UserCenterExpTab.USER_FAV_EXP_TAB, UserCenterExpTab.USER_LIKED_EXP_TAB, UserCenterExpTab.USER_RICH_TEXT_EXP_TAB -> {
                holder.itemView.label_index_group.visibility = View.VISIBLE
                holder.itemView.event_label_tv.text = Utils.numberFormatterConverter(feed.readNum)
                UIConfigManager.setImageResourceConfig(
                    holder.itemView.event_label_tv, 0, 0,
                    R.drawable.icon_feed_label_viewed
                )
            }
            // The subscribed-activity tab shows the campaign title with the activity icon, and
            // hides the label group when that title is empty.
            UserCenterExpTab.USER_SUB_ACTIVITY_TAB -> {
                if (StringUtils.isEmpty(feed.activityTitle)) {
                    holder.itemView.label_index_group.visibility = View.GONE
                } else {
                    holder.itemView.label_index_group.visibility = View.VISIBLE
                    UIConfigManager.setImageResourceConfig(
                        holder.itemView.event_label_tv, 0, 0,
                        R.drawable.icon_feed_label_activity
                    )
                    holder.itemView.event_label_tv.text = feed.activityTitle
                }
            }
            else -> {
                // The default case shows the recommendation date only when recommendTime is
                // positive. recommendTime is multiplied by 1000, so 1700 becomes 1,700,000 before
                // formatting.
                if (feed.recommendTime > 0) {
                    holder.itemView.label_index_group.visibility = View.VISIBLE
                    UIConfigManager.setImageResourceConfig(
                        holder.itemView.event_label_tv, 0, 0,
                        R.drawable.icon_feed_label_feed_top_selected
                    )
                    holder.itemView.event_label_tv.text = getFormattedRecommendDate(feed.recommendTime.times(1000L))
                } else {
                    holder.itemView.label_index_group.visibility = View.GONE
                }
            }
        }
    }

    /**
     * With a category, the category is drawn as a label before the title with a 5dp margin. This
     * needs a LabelTextView, and any other TextView only logs an error. Without a category, the
     * plain title is set.
     */
    private fun bindTitle(tv: TextView, feed: Feed) {
        if (!StringUtils.isEmpty(feed.category)) {
            if (tv !is LabelTextView) {
                LogUtils.e("布局被改错了")
            } else {
                tv.apply {
                    setLabelText(feed.category)
                    setLabelMargin(ConvertUtils.dp2px(5f))
                    setOriginalText(feed.title)
                }
            }
        } else {
            tv.text = feed.title
        }
    }

    /**
     * A matching card records its position so that refreshLastReadFeed can rebind it later. It
     * also shows a marker line whose middle part is clickable.
     */
    private fun checkLastReadItem(holder: FeedItemView, feed: Feed) {
        if (feed.id == lastReadFeedId) {
            lastReadPosition = holder.adapterPosition
            holder.itemView.last_read_tv.visibility = View.VISIBLE
            SpanUtils.with(holder.itemView.last_read_tv)
                .append("⋯⋯ 上次读到这里")
                .setFontSize(10, true)
                .setForegroundColor(ColorUtils.getColor(R.color.text_3))
                .append("点此刷新")
                .setFontSize(10, true)
                .setClickSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ColorUtils.getColor(R.color.accent_4)
                    }

                    override fun onClick(widget: View) {
                        // Posts a forced refresh. The footer's "no more data" link posts a
                        // RefreshEvent with default arguments instead.
                        EventBus.getDefault().post(RefreshEvent(force = true))
                    }
                })
                .append(" ⋯⋯")
                .setFontSize(10, true)
                .setForegroundColor(ColorUtils.getColor(R.color.text_3))
                .create()
        } else {
            holder.itemView.last_read_tv.visibility = View.GONE
        }
    }

    /**
     * Loads the new last-read id and then rebinds the card that had the old marker, so the marker
     * is cleared there. The card matching the new id shows the marker the next time it is bound.
     */
    fun refreshLastReadFeed() {
        lastReadFeedId = ContentHelper.getLastReadFeedId()
        // Skips -1 and any position no longer inside the data. For example, 4 with 10 entries
        // triggers notifyItemChanged(4).
        if (lastReadPosition in 0 until data.size) {
            notifyItemChanged(lastReadPosition)
        }
    }

    /**
     * When highlighting is off, the hint and overlay are left as they are. When it is on, positive
     * points show a two-line message with the points count and an overlay on the card, and 0
     * points clear both.
     */
    private fun highlightRecommended(feed: Feed, holder: FeedItemView) {
        if (enableIndexHighLight) {
            if (feed.points > 0) {
                holder.itemView.recommend_desc_tv.visibility = View.VISIBLE
                val builder =
                    SpanUtils.with(holder.itemView.recommend_desc_tv).append("你的内容被推荐了\n")
                        .append("+${feed.points}成长币")
                        .setForegroundColor(ColorUtils.getColor(R.color.text_18))
                        .create()
                holder.itemView.recommend_desc_tv.text = builder
                holder.itemView.item_card_holder_cv.foreground =
                    ResourceUtils.getDrawable(R.drawable.feed_select_top_item_bg)
            } else {
                holder.itemView.recommend_desc_tv.visibility = View.GONE
                holder.itemView.item_card_holder_cv.foreground = null
            }
        }
    }

    /**
     * A null holder is ignored, and so is a campaign card, which has no hint. Clearing points keeps
     * the hint hidden on later binds of this feed.
     */
    fun markRecommendItemAsRead(holder: RecyclerView.ViewHolder?) {
        if (holder != null) {
            // Only a visible hint is cleared. recommend_desc_tv is read with a safe call, because
            // the lookup can be null on a holder whose layout lacks it.
            if (holder.itemView.recommend_desc_tv?.visibility == View.VISIBLE) {
                if (data[holder.adapterPosition] is Feed) {
                    (data[holder.adapterPosition] as Feed).points = 0
                }
                holder.itemView.recommend_desc_tv.visibility = View.GONE
                holder.itemView.item_card_holder_cv.foreground = null
            }
        }
    }

    /**
     * Updates the text of the stored footer. Only LOADING_MORE and NO_MORE_DATA make it visible;
     * the other states set text on a view that stays invisible.
     */
    fun setRefreshingState(state: RefreshState) {
        footerView?.let { view ->
            view.itemView?.let { itemView ->
                itemView.footer_tv?.let { footerTV ->
                    when (state) {
                        RefreshState.REFRESHING -> {
                            footerTV.visibility = View.INVISIBLE
                            footerTV.text = StringUtils.getString(R.string.refreshing_please_wait)
                        }
                        RefreshState.REFRESH_COMPLETE -> {
                            footerTV.visibility = View.INVISIBLE
                            footerTV.text = StringUtils.getString(R.string.refresh_complete)
                        }
                        RefreshState.LOADING_MORE -> {
                            footerTV.visibility = View.VISIBLE
                            footerTV.text = StringUtils.getString(R.string.loading_more_data)
                        }
                        RefreshState.LOADING_MORE_COMPLETE -> {
                            footerTV.visibility = View.INVISIBLE
                            footerTV.text = StringUtils.getString(R.string.load_more_success)
                        }
                        RefreshState.NO_MORE_DATA -> {
                            footerTV.visibility = View.VISIBLE
                            // Builds the end-of-list text with a clickable middle part, coloured
                            // accent_4, that posts a RefreshEvent.
                            SpanUtils.with(footerTV)
                                .append("到底了，")
                                .append("回顶刷新")
                                .setClickSpan(object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        EventBus.getDefault()
                                            .post(RefreshEvent())
                                    }

                                    override fun updateDrawState(ds: TextPaint) {
                                        super.updateDrawState(ds)
                                        ds.color = ColorUtils.getColor(R.color.accent_4)
                                    }

                                })
                                .append("看看").create()
                        }
                    }
                }
            }
        }
    }

    /**
     * The presenter's callbacks leave the views alone. The like button and count have already been
     * updated in the click listener before setLike is called.
     */
    override fun showError(e: Throwable) {

    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun likeSuccess() {

    }

    override fun favorSuccess() {

    }

    override fun unLikeSuccess() {

    }

    override fun unFavorSuccess() {

    }

    override fun likeFail() {

    }

    override fun favorFail() {

    }
}
