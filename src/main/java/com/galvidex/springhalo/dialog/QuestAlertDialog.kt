/*
 * Reward dialog shown after a task, chosen by a ScoreDialogType passed through newInstance.
 * onCreate reads the type and two point values from the arguments. onViewCreated fills one shared
 * layout for that type and wires its buttons, with the confirm button routing to a different
 * screen per type. For registration and points exchange, loadGoods reads a JSON goods list from
 * Prefs into goodsList, and imageAdapter shows it in a two-column grid. Closing goes through
 * closeDialog, reached by buttons, background taps or a CloseDialog event on EventBus. onDismiss
 * then updates Prefs flags for some types.
 */
package com.galvidex.springhalo.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.galvidex.springhalo.QuestBoardActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.customview.decoration.GridLayoutItemDecoration
import com.galvidex.springhalo.customview.manager.ScrollableGridLayoutManager
import com.galvidex.springhalo.data.GoodsItem
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.PostContent
import com.galvidex.springhalo.fragment.CloseDialog
import com.galvidex.springhalo.utils.GlideUtil
import com.galvidex.springhalo.utils.ScoreDialogType
import com.galvidex.springhalo.utils.Utils
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.alert_image_grid_item_layout.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Same text as the argument key newInstance and onCreate use for the secondary point value.
 */
const val OTHER_ACTION_POINTS = "other_action_points"
/**
 * Same text as the argument key used for the main point value.
 */
const val OBTAINED_POINTS = "obtained_points"

/**
 * 任务完成提示Dialog
 */
class QuestAlertDialog : BaseDialogFragment() {

    /**
     * Placeholder until onCreate replaces it with the type from the arguments; layout and
     * onViewCreated run later, so they see the real type.
     */
    private var dialogType = ScoreDialogType.POST_CONTENT
    private var obtainedPoints = 0
    /**
     * Meaning depends on type: the bonus for featured content, the extra sign-in reward, or the
     * like count for USER_PRAISED_NUMBER.
     */
    private var otherActionPoints = 0

    /**
     * The same list object is held by imageAdapter, so loadGoods must change it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var goodsList = mutableListOf<GoodsItem>()

    private var imageAdapter = ImageAdapter(goodsList)

    companion object {
        // points becomes obtainedPoints and descPoints becomes otherActionPoints; both default to
        // 0 when omitted.
        fun newInstance(type: ScoreDialogType, points: Int = 0, descPoints: Int = 0)
                : QuestAlertDialog {

            val dialog = QuestAlertDialog()
            val bundle = Bundle()
            bundle.putSerializable("quest_dialog_type", type)
            bundle.putInt("obtained_points", points)
            bundle.putInt("other_action_points", descPoints)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which happens after onCreate, so the
        // full-screen, close-on-touch style takes effect.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen_CloseOnTouch)

        val args = arguments
        // The cast fails with an exception if the fragment has no arguments or no type, so
        // instances must come from newInstance.
        dialogType = args?.getSerializable("quest_dialog_type") as ScoreDialogType
        obtainedPoints = args.getInt("obtained_points", 0)
        otherActionPoints = args.getInt("other_action_points", 0)
    }

    /**
     * Every type uses the same layout; onViewCreated shows or hides parts of it per type.
     */
    override val layout: Int
        get() = when (dialogType) {
            else -> {
                R.layout.quest_alert_point_dialog_layout
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on every way of closing, so the Prefs updates happen whether the user confirms, cancels
     * or taps outside. For REGISTER, removing the stored goods means a later dialog has none to
     * show; USER_SCORE_EXCHANGE marks itself as shown and drops its goods.
     */
    override fun onDismiss(dialog: DialogInterface) {
        when (dialogType) {
            ScoreDialogType.REGISTER -> {
                Prefs.remove("key_new_register_goods")
            }
            ScoreDialogType.USER_SCORE_EXCHANGE -> {
                Prefs.putBoolean("key_user_score_exchange", true)
                Prefs.remove("key_user_exchange_goods")
            }
            ScoreDialogType.ADD_COMMENT -> {
                //首次评论奖励关闭后不在显示
                Prefs.putBoolean("key_first_add_comment_shown", true)
            }
            else -> {
            }
        }
        super.onDismiss(dialog)
    }

    /**
     * Called directly with no argument from the click handlers and by EventBus with a CloseDialog.
     * dismissAllowingStateLoss does not throw when the activity state is already saved.
     */
    @Subscribe
    fun closeDialog(data: CloseDialog? = null) {
        dismissAllowingStateLoss()
        dialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroy; while registered, any CloseDialog post closes
        // this dialog.
        EventBus.getDefault().register(this)

        //View在展开后已经初始化完成
        isCancelable = true
        // holderView exists only when the fragment is shown as a dialog, so this method relies on
        // it being shown that way and asserts it.
        dialog!!.setCanceledOnTouchOutside(true)

        // Replaced by the per-type confirm handler set further down, since a view keeps only its
        // latest click listener.
        holderView.findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            closeDialog()
        }

        // Each branch fills content_tv, desc_tv and the confirm label for its type. In SpanUtils,
        // setForegroundColor colours only the last appended piece. For example, POST_CONTENT with
        // obtainedPoints 20 shows "内容发布成功" with "+20成长币" below it, and only the second line is
        // coloured text_18.
        when (dialogType) {
            // 发布内容，恭喜获得成长币
            ScoreDialogType.POST_CONTENT -> {
                SpanUtils.with(requireView().findViewById<TextView>(R.id.content_tv))
                    .append("内容发布成功\n")
                    .append("+${obtainedPoints}成长币")
                    .setForegroundColor(ColorUtils.getColor(R.color.text_18))
                    .create()

                requireView().findViewById<TextView>(R.id.desc_tv).apply {
                    text = "如果入选首页推荐内容，将额外获得${otherActionPoints}成长币"
                }

                requireView().findViewById<Button>(R.id.confirm_btn).apply {
                    text = "去领更多成长币"
                }
            }
            // 注册成功，恭喜获得成长币
            ScoreDialogType.REGISTER -> {
                SpanUtils.with(requireView().findViewById<TextView>(R.id.content_tv))
                    .append("恭喜注册成功\n")
                    .append("+${obtainedPoints}成长币")
                    .setForegroundColor(ColorUtils.getColor(R.color.text_18))
                    .create()

                requireView().findViewById<TextView>(R.id.desc_tv).apply {
                    text = "集成长币兑换好物"
                }

                requireView().findViewById<Button>(R.id.confirm_btn).apply {
                    text = "现在签到再领${otherActionPoints}成长币"
                }
                // Two columns with scrolling turned off, so every loaded item is laid out inside
                // the dialog; loadGoods caps the list at four.
                requireView().findViewById<RecyclerView>(R.id.shelf_rv).apply {
                    visibility = View.VISIBLE
                    layoutManager = ScrollableGridLayoutManager(context, 2)
                        .setEnableScroll(false)
                    adapter = imageAdapter
                    val itemDecoration = GridLayoutItemDecoration(column = 2)
                    itemDecoration.setDivideParams(10, 10)
                    addItemDecoration(itemDecoration, 0)
                }
                // Runs after the adapter is attached so the notifyDataSetChanged in loadGoods
                // reaches this grid.
                loadGoods()
            }
            // 评论
            ScoreDialogType.ADD_COMMENT -> {
                SpanUtils.with(requireView().findViewById<TextView>(R.id.content_tv))
                    .append("评论成功\n")
                    .append("+${obtainedPoints}成长币")
                    .setForegroundColor(ColorUtils.getColor(R.color.text_18))
                    .create()

                requireView().findViewById<TextView>(R.id.desc_tv).apply {
                    text = "每天发评论，成长币领不断"
                }

                requireView().findViewById<Button>(R.id.confirm_btn).apply {
                    text = "去领更多成长币"
                }
            }
            // 签到
            ScoreDialogType.SIGN_IN -> {
                SpanUtils.with(requireView().findViewById<TextView>(R.id.content_tv))
                    .append("签到成功\n")
                    .append("+${obtainedPoints}成长币")
                    .setForegroundColor(ColorUtils.getColor(R.color.text_18))
                    .create()

                requireView().findViewById<TextView>(R.id.desc_tv).apply {
                    text = "连续每天签到奖励更多喔"
                }

                requireView().findViewById<Button>(R.id.confirm_btn).apply {
                    text = "观看视频领更多成长币"
                }
            }
            // 待处理
            ScoreDialogType.HELP_FRIEND -> {
                showUnsupportedMessage()
            }
            // 待处理
            ScoreDialogType.REGISTER_AND_HELP_FRIEND -> {
                showUnsupportedMessage()
            }
            // 待处理
            ScoreDialogType.COMMERCIAL_AD -> {
                showUnsupportedMessage()
            }
            // 用户查看时长
            ScoreDialogType.USER_VIEW_TIME -> {
                // Hides the regular top icon and shows the other one in its place for this summary
                // card.
                requireView().findViewById<ImageView>(R.id.icon_top_iv).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<ImageView>(R.id.top_icon_iv).apply {
                    visibility = View.VISIBLE
                }
                // Here obtainedPoints holds a time count, not points;
                // Utils.getFormattedTimeCountText turns it into the text shown.
                SpanUtils.with(requireView().findViewById<TextView>(R.id.content_tv))
                    .append("「${UserManager.user.nickName}」在${StringUtils.getString(R.string.app_name)}\n")
                    .append("累计浏览")
                    .append(Utils.getFormattedTimeCountText(obtainedPoints))
                    .setForegroundColor(ColorUtils.getColor(R.color.text_18))
                    .create()

                requireView().findViewById<TextView>(R.id.desc_tv).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<Button>(R.id.confirm_btn).apply {
                    text = "继续浏览"
                }
            }
            // 用户点赞数量
            ScoreDialogType.USER_PRAISED_NUMBER -> {
                requireView().findViewById<ImageView>(R.id.icon_top_iv).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<ImageView>(R.id.top_icon_iv).apply {
                    visibility = View.VISIBLE
                }
                // The colour applies only to the like count; the text appended after it keeps the
                // default colour.
                SpanUtils.with(requireView().findViewById<TextView>(R.id.content_tv))
                    .append("「${UserManager.user.nickName}」共获得\n")
                    .append(otherActionPoints.toString())
                    .setForegroundColor(ColorUtils.getColor(R.color.accent_2))
                    .append("个赞\n")
                    .append("优质内容可获得更多赞哦～")
                    .create()
                requireView().findViewById<TextView>(R.id.desc_tv).apply {
                    visibility = View.GONE
                }

                requireView().findViewById<Button>(R.id.confirm_btn).apply {
                    text = "去发布"
                }
            }
            //积分兑换奖励
            ScoreDialogType.USER_SCORE_EXCHANGE -> {
                SpanUtils.with(requireView().findViewById<TextView>(R.id.content_tv))
                    .append("您已拥有")
                    .append(obtainedPoints.toString() + "成长币")
                    .setForegroundColor(ColorUtils.getColor(R.color.text_18))
                    .create()
                requireView().findViewById<TextView>(R.id.desc_tv).apply {
                    text = "可用成长币兑换以下好物"
                }
                // The confirm button is hidden here, and the negative and positive buttons in
                // bottom_button_set_group take over.
                requireView().findViewById<Button>(R.id.confirm_btn).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<Group>(R.id.bottom_button_set_group).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<RecyclerView>(R.id.shelf_rv).apply {
                    visibility = View.VISIBLE
                    layoutManager = ScrollableGridLayoutManager(context, 2)
                        .setEnableScroll(false)
                    adapter = imageAdapter
                    val itemDecoration = GridLayoutItemDecoration(column = 2)
                    itemDecoration.setDivideParams(10, 10)
                    addItemDecoration(itemDecoration, 0)
                }
                loadGoods()
            }
        }

        // Negative, positive and close buttons are wired for every type, but they only matter
        // where the layout shows them.
        requireView().findViewById<Button>(R.id.negative_btn).setOnClickListener {
            closeDialog()
        }

        // A tap on the root view outside any child that handles clicks closes the dialog.
        holderView.setOnClickListener {
            closeDialog()
        }

        // Opens the points exchange web page, then closes the dialog.
        requireView().findViewById<Button>(R.id.positive_btn).setOnClickListener {
            WebViewActivity.showActivity(
                requireContext(),
                "https://h5.app.example/src/views/exchangeCenter.html",
                ""
            )
            closeDialog()
        }

        // Runs the action for the type and then always closes the dialog, so a type with no branch
        // here just closes.
        requireView().findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            when (dialogType) {
                //发布内容、评论
                ScoreDialogType.POST_CONTENT, ScoreDialogType.ADD_COMMENT -> {
                    QuestBoardActivity.showActivity(requireContext())
                }
                //签到
                ScoreDialogType.USER_VIEW_TIME, ScoreDialogType.SIGN_IN -> {
                    Utils.gotoHomePage()
                }
                //注册
                ScoreDialogType.REGISTER -> {
                    Prefs.putString("key_new_register_goods", "")
                    QuestBoardActivity.showActivity(requireContext())
                }
                //助力
                ScoreDialogType.HELP_FRIEND -> {
                    showUnsupportedMessage()
                }
                //注册+助力,
                ScoreDialogType.REGISTER_AND_HELP_FRIEND -> {
                    showUnsupportedMessage()
                }
                //直播间商业广告
                ScoreDialogType.COMMERCIAL_AD -> {
                    showUnsupportedMessage()
                }
                //点赞数量，去发布内容
                ScoreDialogType.USER_PRAISED_NUMBER -> {
                    // Asks whichever screen listens for PostContent to start posting; the dialog
                    // still closes right after.
                    EventBus.getDefault().post(PostContent(false))
                }
            }
            closeDialog()
        }

        requireView().findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            closeDialog()
        }
    }

    /**
     * Only REGISTER and USER_SCORE_EXCHANGE read stored JSON; for any other type, or an empty
     * stored string, goodsList and the grid are left unchanged.
     */
    private fun loadGoods(sizeLimit: Int = 4) {
        var json = ""
        when (dialogType) {
            ScoreDialogType.REGISTER -> {
                json =
                    Prefs.getString("key_new_register_goods", "")
            }
            ScoreDialogType.USER_SCORE_EXCHANGE -> {
                json =
                    Prefs.getString("key_user_exchange_goods", "")
            }
        }
        if (json.isNotEmpty()) {
            var storedGoods =
                GsonUtils.fromJson<List<GoodsItem>>(json, GsonUtils.getListType(
                    GoodsItem::class.java))

            goodsList.clear()
            // Keeps at most sizeLimit items: six stored goods with the default limit of 4 show the
            // first four, while three show all three.
            goodsList.addAll(if (storedGoods.size > sizeLimit) storedGoods.subList(0, sizeLimit) else storedGoods)
            imageAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Logs an error for types that have no display yet and leaves the layout's defaults on screen.
     */
    private fun showUnsupportedMessage() {
        LogUtils.e("当前类型暂不需支持，后续开发")
    }

    /**
     * Shows each GoodsItem's smallImage in a grid cell; every item uses the same view type and
     * layout.
     */
    class ImageAdapter(var data: List<GoodsItem> = arrayListOf()) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.alert_image_grid_item_layout, parent, false)
            return ImageHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            data[position].run {
                GlideUtil.loadImage(holder.itemView.context, this.smallImage, imageView = holder.itemView.item_image_iv)
            }
        }
    }

    /**
     * Plain holder; onBindViewHolder finds the image view through itemView each time it binds.
     */
    class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
