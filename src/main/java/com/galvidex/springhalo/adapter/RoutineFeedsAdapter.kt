/*
 * Feeds a RecyclerView with a routine's calendar header, post cards and an optional extra footer
 * row. Each row's layout comes from the data item's own type code, except the footer, which is
 * chosen by position alone. Click handlers are attached once per holder in onCreateViewHolder and
 * look up the current item through adapterPosition when fired, so they keep working after rows are
 * recycled. Like and follow taps update the shared data list and the views at once, then pass the
 * request to a LikeAndFavorPresenter whose callbacks here do nothing. Month changes, today's
 * check-in prompt and the "back to top" refresh go out as EventBus events, while impressions,
 * clicks and likes are logged through FireLog.
 */
package com.galvidex.springhalo.adapter

import android.annotation.SuppressLint
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.svideo.base.UIConfigManager
import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.galvidex.springhalo.GlideApp
import com.galvidex.springhalo.R
import com.galvidex.springhalo.UserCenterExpTab
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.VideoListType
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.customview.CustomImageView
import com.galvidex.springhalo.data.Calendar as RoutineCalendar
import com.galvidex.springhalo.data.Comment
import com.galvidex.springhalo.data.FirstLevelComment
import com.galvidex.springhalo.data.IRoutineType
import com.galvidex.springhalo.data.RoutineFeedInfo
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.data.UserRoutine
import com.galvidex.springhalo.eventlistener.CalendarChangeEvent
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshState
import com.galvidex.springhalo.eventlistener.RefreshType
import com.galvidex.springhalo.eventlistener.UserPrepareRoutineEvent
import com.galvidex.springhalo.extension.getFormattedRecommendDate
import com.galvidex.springhalo.fragment.share.ShareAndReportFragment
import com.galvidex.springhalo.presenter.LikeAndFavorPresenter
import com.galvidex.springhalo.queue.ControlId
import com.galvidex.springhalo.queue.ControlType
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.GlideUtil
import com.galvidex.springhalo.utils.ItemClickSupport
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.LikeAndFavorView

import de.hdodenhof.circleimageview.CircleImageView

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

/**
 * Adapter over a mutable list passed in by the caller. Entries are cast to UserRoutine for header
 * rows and to RoutineFeedInfo for post rows, and like and follow taps write back into that same
 * list, so whoever holds the list sees those changes. subType only decides whether the recommend
 * date label can appear, and enableFooter adds one row after the data.
 */
class RoutineFeedsAdapter(
    private val fragmentManager: FragmentManager,
    private val data: MutableList<IRoutineType>,
    private var routineId: Int,
    private val listType: Int,
    var subType: UserCenterExpTab = UserCenterExpTab.USER_SUB_ROUTINE_TAB,
    private val enableFooter: Boolean = true
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LikeAndFavorView {

    /**
     * Set while binding the header, from today's routineDays entry (true when it is 2). The
     * calendar select listener reads it to decide whether tapping today posts
     * UserPrepareRoutineEvent. It is shared across the adapter, so it reflects the most recently
     * bound header.
     */
    private var hasPostedToday = false

    /**
     * Captured once when the adapter is built and used to hide the follow button on the current
     * user's own posts.
     */
    private val currentUserId = UserManager.getUser().id

    /**
     * Last footer holder created by onCreateViewHolder. setRefreshingState writes into it and does
     * nothing while it is still null.
     */
    private var footerView: RoutineFooterView? = null

    override fun getItemCount(): Int {
        // 外加一个不可见的条目, 支持刷新时，自定义底部刷新中样式
        return when (enableFooter) {
            // Example: with 5 data entries and the footer on, the count is 6 and position 5 is the
            // footer row.
            true -> data.size + 1
            else -> data.size
        }
    }

    /**
     * The footer is decided by position before data is read, so the footer row never indexes into
     * data. Every other row takes its type straight from the item's getDataType, and that value
     * picks the holder built in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        return when {
            // position + 1 == data.size + 1 reduces to position == data.size, the extra last row.
            // With empty data and the footer on, position 0 is the footer.
            enableFooter && position + 1 == data.size + 1 -> {
                TYPE_FOOTER
            }
            data.isEmpty() -> {
                -1
            }
            else -> data[position].getDataType()
        }
    }

    /**
     * Binds by view type. Header rows get medals and calendar marks, and item rows get the post
     * card. Every other type (footer, recommend hint or unknown) only has its visibility set. Item
     * click handlers are not set here because they were attached in onCreateViewHolder.
     */
    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_HEADER) {
            val routineItemView = holder as RoutineHeaderView
            // The header's data entry must be a UserRoutine. A new DiplomaAdapter is built on each
            // bind from a copy of its diplomas.
            val userRoutine: UserRoutine = data[position] as UserRoutine
            //标题勋章
            holder.itemView.findViewById<RecyclerView>(R.id.medal_rv)
                .adapter = DiplomaAdapter(
                ArrayList(userRoutine.diplomas),
                routineId.toString(),
                userRoutine.tracker
            )
            //日历
            bindCalendarHeader(holder, userRoutine)
        } else if (getItemViewType(position) == TYPE_ITEM) {
            val itemData = data[position]
            val item = holder as RoutineItemView
            val post: RoutineFeedInfo = itemData as RoutineFeedInfo
            holder.itemView.findViewById<TextView>(R.id.user_name_tv)
                .text = post.user.nickName
            holder.itemView.findViewById<TextView>(R.id.date_tv)
                .text = Utils.displayTimeConverter(post.createTime)
            holder.itemView.findViewById<TextView>(R.id.content_tv).text =
                "${post.titlePrefix} ${post.title}"
            // Sets the follow toggle's visibility and checked state. The listener from
            // bindFollowButton ignores checked changes made here because the button is not
            // pressed.
            bindFollowState(holder)
            // Also sets the like view's selected flag, which bindLikeButton later reads as the
            // post's current liked state.
            bindEngagementCounts(holder.itemView, post)
            // Only the first-level comment's list is shown; a missing comment object ends up
            // hiding the comment group.
            val comment: FirstLevelComment? = post.comment
            val list: List<Comment>? = comment?.comments
            bindCommentList(list, holder.itemView)
            UserManager.setUserVerifyIcon(
                post.user.type,
                holder.itemView.findViewById<CircleImageView>(R.id.vip)
            )
            // 推荐标签，只在推荐类型时显示
            updateRecommendLabel(post, holder)
            GlideUtil.loadImage(
                holder.itemView.context,
                post.user.avatar,
                RequestOptions(),
                holder.itemView.findViewById<CircleImageView>(R.id.circularImageView)
            )
            // The cover's size, or 0 by 0 when the post has no cover, is passed to the image view
            // before the image is loaded.
            holder.itemView.findViewById<CustomImageView>(R.id.post_image_iv).setOriginImageSize(
                post.cover?.width ?: 0,
                post.cover?.height ?: 0
            )
            val options =
                RequestOptions()
            // Transforms apply in order. The bitmap is first center-cropped to the view and then
            // its corners are rounded by 4 dp, so the rounding falls on the cropped edges.
            options.transforms(
                CenterCrop(),
                RoundedCorners(ConvertUtils.dp2px(4f))
            )
            GlideApp.with(holder.itemView)
                .load(post.cover?.url)
                .apply(options)
                .into(
                    holder.itemView.findViewById<CustomImageView>(
                        R.id.post_image_iv
                    )
                )
        } else {
            // Reached by the footer, the recommend hint and any other type. These rows are hidden
            // while data holds at most one entry; for example, a list of size 1 shows no footer
            // text.
            holder.itemView.visibility = when {
                data.size <= 1 -> View.GONE
                else -> View.VISIBLE
            }
        }
    }

    /**
     * Inflates a layout per view type and wires listeners once per holder. The listeners read data
     * at adapterPosition when fired instead of capturing an item, so a recycled holder acts on
     * whatever row it now shows.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.calendar_header_layout, parent, false)
                val headerView = RoutineHeaderView(view)
                // 动态配置日历样式
                headerView.itemView.findViewById<CalendarView>(R.id.calendarView)
                    .setMonthViewScrollable(false)
                // Fires on every selection change, both clicks and programmatic moves.
                headerView.itemView.findViewById<CalendarView>(R.id.calendarView)
                    .setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
                        override fun onCalendarOutOfRange(calendar: Calendar?) {
                        }

                        // The title shows the year and the zero-padded month, so month 3 becomes
                        // 03. Only a click on today while hasPostedToday is false opens the
                        // check-in flow.
                        override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                            headerView.itemView.findViewById<TextView>(R.id.date_title_tv).text =
                                "${calendar?.year} - ${calendar?.month.toString().padStart(2, '0')}"
                            if (calendar != null && isClick && calendar.isCurrentDay && !hasPostedToday) {
                                // 跳转到打卡页面
                                EventBus.getDefault().post(UserPrepareRoutineEvent())
                            }
                        }

                    })
                val calendarView = headerView.itemView.findViewById<CalendarView>(R.id.calendarView)
                // Sets the initial title from the view's current year and month, before any
                // routine data is bound.
                headerView.itemView.findViewById<TextView>(R.id.date_title_tv).text =
                    "${calendarView.curYear}-${calendarView.curMonth.toString().padStart(2, '0')}"
                // 上一个月
                headerView.itemView.findViewById<ImageView>(R.id.date_previous_iv)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Reads the routine at the header's current position at click time, so
                            // the latest prev and next values are used.
                            val userRoutine = data[headerView.adapterPosition] as UserRoutine
                            val calendar = userRoutine.calendar
                            // Does nothing when there is no previous month. bindCalendarHeader
                            // also hides this arrow when prev is empty.
                            if (calendar != null && calendar.prev != null) {
                                headerView.itemView.findViewById<CalendarView>(R.id.calendarView)
                                    .scrollToPre(true)
                                // The view scrolls locally. The event carries the routine id, the
                                // target month taken from calendar.prev and the month currently
                                // shown, for whoever loads that month's data.
                                EventBus.getDefault().post(
                                    CalendarChangeEvent(
                                        routineId.toString(),
                                        calendar.prev ?: "",
                                        userRoutine.currentMonth ?: ""
                                    )
                                )
                            }
                        }
                    })
                // 下一个月
                headerView.itemView.findViewById<ImageView>(R.id.date_next_iv)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val userRoutine = data[headerView.adapterPosition] as UserRoutine
                            val calendar = userRoutine.calendar
                            // Same as the previous-month handler, but uses calendar.next and
                            // scrolls forward.
                            if (calendar != null && calendar.next != null) {
                                headerView.itemView.findViewById<CalendarView>(R.id.calendarView)
                                    .scrollToNext(true)
                                EventBus.getDefault().post(
                                    CalendarChangeEvent(
                                        routineId.toString(),
                                        calendar.next ?: "",
                                        userRoutine.currentMonth ?: ""
                                    )
                                )
                            }
                        }
                    })
                headerView.itemView.findViewById<TextView>(R.id.date_title_tv)
                    .setOnClickListener(object : View.OnClickListener {
                        // Tapping the title jumps the calendar back to today's month.
                        override fun onClick(v: View?) {
                            headerView.itemView.findViewById<CalendarView>(R.id.calendarView)
                                .scrollToCurrent()
                        }
                    })
                headerView
            }
            TYPE_ITEM -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.routine_feeds_item, parent, false)
                val viewHolder =
                    RoutineItemView(view)
                bindUserClicks(viewHolder)
                bindPostClicks(viewHolder)
                bindFollowButton(viewHolder)
                bindLikeButton(viewHolder)
                bindCommentClicks(viewHolder)
                bindShareButton(viewHolder)
                viewHolder
            }
            TYPE_FOOTER -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.routine_footer_layout, parent, false)
                // Each footer creation replaces the stored reference, so setRefreshingState
                // targets the most recently created footer holder.
                footerView = RoutineFooterView(view)
                footerView!!
            }
            TYPE_RECOMMEND_LV -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.recommend_hint_layout, parent, false)
                RecommendHintView(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.routine_feeds_item, parent, false)
                val viewHolder =
                    RoutineItemView(view)
                bindUserClicks(viewHolder)
                bindPostClicks(viewHolder)
                bindFollowButton(viewHolder)
                bindLikeButton(viewHolder)
                bindCommentClicks(viewHolder)
                bindShareButton(viewHolder)
                viewHolder
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Logs an impression every time a post row is attached, so scrolling a row out and back
        // logs it again. Only RoutineItemView holders are logged, and their entry is cast to
        // RoutineFeedInfo.
        if (holder is RoutineItemView && data.isNotEmpty()) {
            val info = data[holder.adapterPosition] as RoutineFeedInfo
            FireLog.recordEvent(
                info.id,
                ItemType.VIDEO.value,
                info.channel,
                info.tracker,
                null,
                null,
                null,
                null,
                null,
                LogAction.IMP
            )
        }
    }

    /**
     * 修改刷新状态
     */
    public fun setRefreshingState(state: RefreshState) {
        // Without the footer row there is nothing to update, so the call only logs and returns.
        if (!enableFooter) {
            LogUtils.i("未开启自定义底部Footer")
            return
        }

        // Also returns silently if no footer holder has been created yet.
        val view = footerView?.itemView?.findViewById<TextView>(R.id.footer_tv) ?: return
        // Only LOADING_MORE and NO_MORE_DATA make the text visible. The other states still set
        // their text but leave it INVISIBLE, which keeps the row's height.
        when (state) {
            RefreshState.REFRESHING -> {
                view.visibility = View.INVISIBLE
                view.setText(StringUtils.getString(R.string.refreshing_please_wait))
            }
            RefreshState.REFRESH_COMPLETE -> {
                view.visibility = View.INVISIBLE
                view.setText(StringUtils.getString(R.string.refresh_complete))
            }
            RefreshState.LOADING_MORE -> {
                view.visibility = View.VISIBLE
                view.setText(StringUtils.getString(R.string.loading_more_data))
            }
            RefreshState.LOADING_MORE_COMPLETE -> {
                view.visibility = View.INVISIBLE
                view.setText(StringUtils.getString(R.string.load_more_success))
            }
            RefreshState.NO_MORE_DATA -> {
                view.visibility = View.VISIBLE
                // Builds the end-of-list message from three segments. setClickSpan applies to the
                // segment appended just before it, so only the middle part is tappable and drawn
                // in accent_4, and tapping it posts RefreshEvent for the routine list.
                SpanUtils.with(view)
                    .append("到底了，")
                    .append("回顶刷新")
                    .setClickSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = ColorUtils.getColor(R.color.accent_4)
                        }

                        override fun onClick(widget: View) {
                            EventBus.getDefault().post(RefreshEvent(RefreshType.ROUTINE))
                        }
                    })
                    .append("看看")
                    .create()
            }
        }
    }

    /**
     * The presenter callbacks are empty. The like and follow handlers have already changed the
     * views and data before calling the presenter, and nothing here reacts to success or failure.
     */
    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError(e: Throwable) {
    }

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

    /**
     * 推荐日期,只有推荐类型显示
     */
    private fun updateRecommendLabel(
        post: RoutineFeedInfo,
        holder: RecyclerView.ViewHolder
    ) {
        // The date label shows only on the recommend tab and only when recommendTime is positive.
        // Every other case hides the group, which matters because holders are reused across rows.
        when (subType) {
            UserCenterExpTab.USER_RECOMMEND_ROUTINE_TAB -> {
                when {
                    // Example: a recommendTime of 90 is formatted from 90000 ms.
                    post.recommendTime > 0 -> {
                        holder.itemView.findViewById<Group>(R.id.label_index_select_group).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.label_index_selected_tv).text =
                            getFormattedRecommendDate(post.recommendTime * 1000L) // 从秒级转毫秒时间戳
                    }
                    else -> {
                        holder.itemView.findViewById<Group>(R.id.label_index_select_group).visibility = View.GONE
                    }

                }
            }
            else -> {
                holder.itemView.findViewById<Group>(R.id.label_index_select_group).visibility = View.GONE
            }
        }
    }

    /**
     * Scrolls the calendar to the routine's month and marks its days. currentMonth must contain a
     * dash; anything else is logged and the whole bind stops, leaving the calendar, its marks and
     * its arrows as they were.
     */
    private fun bindCalendarHeader(
        holder: RecyclerView.ViewHolder,
        userRoutine: UserRoutine
    ) {
        val calendarView =
            holder.itemView.findViewById<CalendarView>(R.id.calendarView)
        val currentMonth = userRoutine.currentMonth
        if (StringUtils.isEmpty(currentMonth) || !currentMonth!!.contains("-")) {
            LogUtils.e("服务返回当前日期数据非法：$userRoutine")
            return
        }
        // The first two dash-separated parts are parsed as year and month, and the calendar
        // scrolls to day 1 of that month.
        val dateArr = currentMonth.split("-")
        val year = dateArr[0].toInt()
        val month = dateArr[1].toInt()
        calendarView.scrollToCalendar(
            year,
            month,
            1,
            true,
            true
        )
        val map = HashMap<String, Calendar>()
        val calendar: RoutineCalendar? = userRoutine.calendar
        if (calendar != null) {
            val routineDays: List<Int> = calendar.routineDays
            // routineDays is indexed from zero by day of month, so index 0 is day 1. Status 1
            // marks a pending check-in, status 2 marks a completed one, and any other value leaves
            // the day unmarked. Example: [2, 1, 0] marks day 1 done, day 2 pending and day 3
            // nothing.
            for (index in routineDays.indices) {
                val dayStatus = routineDays.get(index)
                val extraVal = when (dayStatus) {
                    1 -> "待打卡"
                    2 -> "已打卡"
                    else -> {
                        ""
                    }
                }
                if (dayStatus == 1 || dayStatus == 2) {
                    // Every marked day uses the same normal-day color; only the scheme text
                    // differs.
                    val c = createSchemeCalendar(
                        year,
                        month,
                        index + 1,
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.date_normal_day_bg
                        ),
                        extraVal
                    )
                    // Keyed by the calendar's string form, so each day has one entry in the map
                    // handed to setSchemeDate.
                    map[c.toString()] = c
                }
            }
            val size = routineDays.size
            val currentDay: Int = calendar.currentDay
            // currentDay is a zero-based index into routineDays, like the loop above. An
            // out-of-range value leaves hasPostedToday at whatever the previous bind set.
            if (currentDay >= 0 && currentDay < size) {
                hasPostedToday = routineDays.get(calendar.currentDay) == 2
            }
            // Replaces the calendar view's marks with this routine's map.
            calendarView.setSchemeDate(map)
            // 更新"左"和"右"点击区域
            holder.itemView.findViewById<ImageView>(R.id.date_previous_iv).visibility =
                if (StringUtils.isEmpty(calendar.prev)) View.GONE else View.VISIBLE
            // An empty or null next hides the right arrow, just as an empty prev hides the left
            // one.
            holder.itemView.findViewById<ImageView>(R.id.date_next_iv).visibility =
                if (StringUtils.isEmpty(calendar.next)) View.GONE else View.VISIBLE
        }
    }

    /**
     * Tapping the comment count or any row of the inline comment list opens the player for this
     * post with the trailing true flag. Only the count tap is logged, as a routine-level control
     * click.
     */
    private fun bindCommentClicks(viewHolder: RoutineItemView) {
        viewHolder.itemView.findViewById<TextView>(R.id.comment_tv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val info =
                        data[viewHolder.adapterPosition] as RoutineFeedInfo
                    FireLog.recordEvent(
                        routineId.toString(),
                        ItemType.ROUTINE.value,
                        info.channel,
                        info.tracker,
                        ControlId.BTN_ROUTINE_DETAIL_COMMENT.value,
                        ControlType.BUTTON.value,
                        null,
                        null,
                        null,
                        LogAction.CLK_CONTROL
                    )
                    VideoPlayerActivity.openActivity(
                        viewHolder.itemView.context,
                        routineId.toString(),
                        info.id,
                        listType,
                        "",
                        true
                    )
                }
            })
        // Attaches to the inner comment list once per holder. The clicked comment's position is
        // ignored and the post's own id is used.
        ItemClickSupport.addTo(viewHolder.itemView.findViewById<RecyclerView>(R.id.feed_list_view_comment))
            .setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                override fun onItemClicked(
                    recyclerView: RecyclerView?,
                    position: Int,
                    v: View?
                ) {
                    val info =
                        data[viewHolder.adapterPosition] as RoutineFeedInfo
                    VideoPlayerActivity.openActivity(
                        viewHolder.itemView.context,
                        routineId.toString(),
                        info.id,
                        listType,
                        "",
                        true
                    )
                }
            })
    }

    /**
     * The follow button is hidden on the current user's own posts and otherwise reflects
     * user.isFollowing.
     */
    private fun bindFollowState(holder: RecyclerView.ViewHolder) {
        val followBtn = holder.itemView.findViewById<ToggleButton>(R.id.follow_btn)
        val routineFeedInfo = data[holder.adapterPosition] as RoutineFeedInfo
        followBtn.visibility = if (currentUserId == routineFeedInfo.user.id) View.GONE else View.VISIBLE
        followBtn.isChecked = routineFeedInfo.user.isFollowing
    }

    /**
     * The comment count falls back to 0 when the post has no comment object. The like view's
     * selected flag and its icon both follow info.enjoyed.
     */
    private fun bindEngagementCounts(view: View, info: RoutineFeedInfo) {
        view.findViewById<TextView>(R.id.comment_tv).text = Utils.numberFormatterConverter(
            info.comment?.commentNum ?: 0
        )
        view.findViewById<TextView>(R.id.like_comment_tv).text = Utils.numberFormatterConverter(
            info.enjoyedNum
        )
        view.findViewById<TextView>(R.id.like_comment_tv).isSelected = info.enjoyed
        UIConfigManager.setImageResourceConfig(
            view.findViewById<TextView>(R.id.like_comment_tv),
            0, 0,
            if (info.enjoyed) R.drawable.icon_liked_routine else R.drawable.icon_unlike_routine
        )
    }

    /**
     * A new sectioned adapter and layout manager are created on every bind, with one
     * CommentSection per top-level comment and its child replies. An empty or null list hides the
     * whole comment group.
     */
    private fun bindCommentList(list: List<Comment>?, view: View) {
        if (list != null && list.isNotEmpty()) {
            view.findViewById<Group>(R.id.comment_group).visibility = View.VISIBLE
            val mSectionedAdapter = SectionedRecyclerViewAdapter()
            val feedListViewComment = view.findViewById<RecyclerView>(R.id.feed_list_view_comment)
            feedListViewComment.layoutManager = LinearLayoutManager(view.context)
            feedListViewComment.adapter = mSectionedAdapter
            mSectionedAdapter.removeAllSections()
            for (comment in list) {
                val section =
                    CommentSection(
                        fragmentManager,
                        comment,
                        comment.child,
                        mSectionedAdapter,
                        false,
                        false
                    )
                mSectionedAdapter.addSection(section)
            }
            mSectionedAdapter.notifyDataSetChanged()
        } else {
            view.findViewById<Group>(R.id.comment_group).visibility = View.GONE
        }
    }

    /**
     * Opens the share/report dialog. The log channel comes from listType: the best and latest
     * lists are mapped, and every other list sends an empty channel.
     */
    private fun bindShareButton(viewHolder: RoutineItemView) {
        viewHolder.itemView.findViewById<ImageView>(R.id.share_iv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val info =
                        data[viewHolder.adapterPosition] as RoutineFeedInfo
                    val logChannel = when (listType) {
                        VideoListType.ROUTINE_BEST.value -> LogChannel.ROUTINE_BEST.value
                        VideoListType.ROUTINE_LATEST.value -> LogChannel.ROUTINE_NEWEST.value
                        else -> ""
                    }
                    // The owner flag compares the current user with the post author, and
                    // isBookmarked becomes a boolean by comparing it with 1.
                    ShareAndReportFragment.newInstance(
                        info.id,
                        true,
                        info.cover?.url ?: "",
                        info.shareUrl,
                        UserManager.getUser().id == info.user.id,
                        info.tracker,
                        info.user.id,
                        info.shareId,
                        info.title,
                        info.user.nickName,
                        info.status,
                        info.cover?.width ?: 0,
                        info.cover?.height ?: 0,
                        info.isBookmarked ==1,
                        ItemType.VIDEO.value,
                        viewHolder.adapterPosition,
                        logChannel
                    ).show(this@RoutineFeedsAdapter.fragmentManager, "tag_share_and_report_dialog")
                }
            })
    }

    /**
     * Tapping the avatar or the nickname opens the author's profile.
     */
    private fun bindUserClicks(viewHolder: RoutineItemView) {
        viewHolder.itemView.findViewById<CircleImageView>(R.id.circularImageView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val info =
                        data[viewHolder.adapterPosition] as RoutineFeedInfo
                    UserProfileActivity.showActivity(
                        viewHolder.itemView.context,
                        info.user.id
                    )
                }
            })
        viewHolder.itemView.findViewById<TextView>(R.id.user_name_tv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val info =
                        data[viewHolder.adapterPosition] as RoutineFeedInfo
                    UserProfileActivity.showActivity(
                        viewHolder.itemView.context,
                        info.user.id
                    )
                }
            })
    }

    /**
     * Tapping the cover image or the title logs a click and opens the player for this post,
     * without the extra arguments the comment handlers pass.
     */
    private fun bindPostClicks(viewHolder: RoutineItemView) {
        // 16：9资源图的适配
        viewHolder.itemView.findViewById<CustomImageView>(R.id.post_image_iv).setHeightRangeByRatio(
            0.5625f,
            1.5f
        )
        viewHolder.itemView.findViewById<CustomImageView>(R.id.post_image_iv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val info =
                        data[viewHolder.adapterPosition] as RoutineFeedInfo
                    FireLog.recordEvent(
                        info.id,
                        ItemType.VIDEO.value,
                        info.channel,
                        info.tracker,
                        null,
                        null,
                        null,
                        null,
                        null,
                        LogAction.CLK
                    )
                    VideoPlayerActivity.openActivity(
                        viewHolder.itemView.context,
                        routineId.toString(),
                        info.id,
                        listType
                    )
                }
            })
        viewHolder.itemView.findViewById<TextView>(R.id.content_tv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val info =
                        data[viewHolder.adapterPosition] as RoutineFeedInfo
                    FireLog.recordEvent(
                        info.id,
                        ItemType.VIDEO.value,
                        info.channel,
                        info.tracker,
                        null,
                        null,
                        null,
                        null,
                        null,
                        LogAction.CLK
                    )
                    VideoPlayerActivity.openActivity(
                        viewHolder.itemView.context,
                        routineId.toString(),
                        info.id,
                        listType
                    )
                }
            })
    }

    /**
     * Toggles the like optimistically. The view's isSelected holds the liked state from before the
     * tap and is kept in step with data by bindEngagementCounts. Example: a selected view with 10
     * likes becomes 9, with enjoyed false and a CANCEL_ENJOY log; an unselected view with 10
     * becomes 11, with an ENJOY log.
     */
    private fun bindLikeButton(viewHolder: RoutineItemView) {
        viewHolder.itemView.findViewById<TextView>(R.id.like_comment_tv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Rapid repeat taps are dropped before any state changes.
                    if (FastClickUtil.isFastClick()) {
                        return
                    }
                    if (Utils.isGuestUser()) {
                        Utils.gotoLogin(viewHolder.itemView.context)
                    } else {
                        val info =
                            data[viewHolder.adapterPosition] as RoutineFeedInfo
                        if (v!!.isSelected) {
                            info.enjoyedNum = info.enjoyedNum - 1
                            viewHolder.itemView.findViewById<TextView>(
                                R.id.like_comment_tv
                            ).text = Utils.numberFormatterConverter(
                                info.enjoyedNum
                            )
                            info.enjoyed = false
                            data[viewHolder.adapterPosition] = info
                            FireLog.recordEvent(
                                info.id,
                                ItemType.VIDEO.value,
                                info.channel,
                                info.tracker,
                                null,
                                null,
                                null,
                                null,
                                null,
                                LogAction.CANCEL_ENJOY
                            )
                        } else {
                            info.enjoyedNum = info.enjoyedNum + 1
                            viewHolder.itemView.findViewById<TextView>(
                                R.id.like_comment_tv
                            ).text = Utils.numberFormatterConverter(
                                info.enjoyedNum
                            )
                            info.enjoyed = true
                            data[viewHolder.adapterPosition] = info
                            FireLog.recordEvent(
                                info.id,
                                ItemType.VIDEO.value,
                                info.channel,
                                info.tracker,
                                null,
                                null,
                                null,
                                null,
                                null,
                                LogAction.ENJOY
                            )
                        }
                        UIConfigManager.setImageResourceConfig(
                            viewHolder.itemView.findViewById<TextView>(
                                R.id.like_comment_tv
                            ), 0, 0,
                            if (info.enjoyed) R.drawable.icon_liked_routine else R.drawable.icon_unlike_routine
                        )
                        // setLike receives the selected state from before the tap (true means the
                        // post was liked and is being unliked), so it must run before isSelected
                        // is flipped on the next line.
                        LikeAndFavorPresenter(this@RoutineFeedsAdapter)
                            .setLike(v.isSelected, info.id)
                        v.isSelected = !v.isSelected
                    }
                }
            })
    }

    /**
     * The touch listener sends guests to login and consumes the touch, so the toggle does not
     * change. Taps from signed-in users fall through to the checked-change listener.
     */
    private fun bindFollowButton(viewHolder: RoutineItemView) {
        viewHolder.itemView.findViewById<ToggleButton>(
            R.id.follow_btn
        ).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(viewHolder.itemView.context)
                    return true
                }
                return false
            }
        })
        viewHolder.itemView.findViewById<ToggleButton>(
            R.id.follow_btn
        ).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(
                buttonView: CompoundButton,
                isChecked: Boolean
            ) {
                // Ignores checked changes that were not caused by a press, such as isChecked set
                // in bindFollowState, so rebinding never sends a follow request.
                if (!buttonView.isPressed) {
                    return
                }
                val info =
                    data[viewHolder.adapterPosition] as RoutineFeedInfo
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(viewHolder.itemView.context)
                } else {
                    // setFollow receives the state from before the tap (!isChecked). The author's
                    // isFollowing is then updated in the list so later binds show the new state.
                    LikeAndFavorPresenter(this@RoutineFeedsAdapter)
                        .setFollow(!isChecked, info.user.id)
                    info.user.isFollowing = isChecked
                    data[viewHolder.adapterPosition] = info
                }
            }
        })
    }

    /**
     * Builds a marker Calendar for one day. Its scheme text carries the check-in status label
     * chosen in bindCalendarHeader.
     */
    private fun createSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        schemeColor: Int,
        schemeText: String
    ): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = schemeColor //如果单独标记颜色、则会使用这个颜色
        calendar.scheme = schemeText
        return calendar
    }

    /**
     * TYPE_HEADER and TYPE_ITEM are compared with each data item's getDataType, so header and post
     * data must report these values to be bound as such. TYPE_FOOTER is assigned by position only.
     */
    companion object {
        /**
         * 顶部LV
         */
        const val TYPE_RECOMMEND_LV = 95
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2

        /**
         * 底部刷新拖动条
         */
        const val TYPE_FOOTER = 3
    }
}
