package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.StringUtils
import com.google.android.material.tabs.TabLayout
import com.galvidex.springhalo.R
import kotlin.jvm.JvmOverloads

/**
 * Toolbar that inflates app_bar_layout into itself and routes clicks on the back icon, menu icon,
 * right text and holder area to one ActionBarListener. XML attributes set the title, colours,
 * icons and optional right text at construction. The title area can show the single title, a tab
 * layout or a two-line title group. showTabLayout and showTitleGroup each hide or restore the
 * single title, and switchTitleBarDarkFont later overrides the colours set from XML.
 */
class AppTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Toolbar(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Stays null until setActionBarListener is called; clicks before then are ignored through the
     * safe calls.
     */
    private var actionBarListener: ActionBarListener? = null
    var titleTv: TextView
    private var backIv: ImageView
    private var menuIv: ImageView


    /**
     * ActionBar的点击监听
     */
    interface ActionBarListener {
        /**
         * 菜单的点击
         */
        fun onMenuClick(v: View)

        /**
         * 返回的点击
         */
        fun onBackClick(v: View)

        /**
         * 点击ActionBar
         */
        fun onHolderClick(v: View)
    }

    init {
        // Inflating with this toolbar as root attaches the layout's children to it, which is why
        // later findViewById calls on the toolbar find them.
        val view = LayoutInflater.from(context).inflate(R.layout.app_bar_layout, this)
        titleTv = view.findViewById(R.id.app_bar_title_tv)
        backIv = view.findViewById(R.id.back_iv)
        menuIv = view.findViewById(R.id.menu_iv)
        view.findViewById<View>(R.id.action_bar_holder_cl).setOnClickListener(this)
        backIv.setOnClickListener(this)
        menuIv.setOnClickListener(this)
        // Runs after the views are looked up because it writes to titleTv, backIv and menuIv.
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // Without attributes, as when built in code, the layout's own defaults stay.
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.AppTitleBar)
            val titleColor = typedArray.getColor(
                R.styleable.AppTitleBar_a_title_color,
                ContextCompat.getColor(context, R.color.text_2)
            )
            titleTv.setTextColor(titleColor)
            val backDrawable = typedArray.getDrawable(R.styleable.AppTitleBar_a_back_drawable)
            val menuDrawable =
                typedArray.getDrawable(R.styleable.AppTitleBar_a_menu_drawable)
            // Defaults to false, so the menu icon is INVISIBLE unless enabled; INVISIBLE keeps its
            // space in the layout.
            val showMenu = typedArray.getBoolean(R.styleable.AppTitleBar_a_show_menu, false)
            val title = typedArray.getString(R.styleable.AppTitleBar_a_title)
            val rightText = typedArray.getString(R.styleable.AppTitleBar_a_title_right_text)
            val rightTextColor = typedArray.getColor(
                R.styleable.AppTitleBar_a_right_text_color,
                ContextCompat.getColor(context, R.color.app_white)
            )

            //右侧菜单图标
            menuIv.visibility = if (showMenu) View.VISIBLE else View.INVISIBLE
            if (backDrawable != null) {
                backIv.setImageDrawable(backDrawable)
            }
            if (menuDrawable != null) {
                menuIv.setImageDrawable(menuDrawable)
            }
            //右侧文字
            if (!StringUtils.isEmpty(rightText)) {
                menuIv.visibility = View.INVISIBLE
                val rightTextTv =
                    findViewById<TextView>(R.id.right_text_tv)
                rightTextTv.visibility = View.VISIBLE
                rightTextTv.text = rightText
                rightTextTv.setTextColor(rightTextColor)
            }
            // The title is only replaced when non-empty, so an empty attribute leaves the layout's
            // text.
            if (!StringUtils.isEmpty(title)) {
                titleTv.setTextColor(titleColor)
                titleTv.text = title
            }
            // Recycled once all values are read; the typed array must not be read after this.
            typedArray.recycle()
        }
    }

    override fun onClick(v: View?) {
        // Ignores a null view so the id lookup below never runs on null.
        if (v == null) {
            return
        }
        when (v.id) {
            // Menu icon and right text share one callback, so the listener receives whichever view
            // was tapped.
            R.id.menu_iv, R.id.right_text_tv -> actionBarListener?.onMenuClick(v)
            R.id.action_bar_holder_cl -> actionBarListener?.onHolderClick(v)
            R.id.back_iv -> actionBarListener?.onBackClick(v)
        }
    }

    fun setBackIvImageDrawable(resId: Int) {
        backIv.setImageDrawable(ResourceUtils.getDrawable(resId))
    }

    /**
     * 监听ActionBar的点击
     *
     * @param actionBarListener ActionBarListener
     */
    fun setActionBarListener(actionBarListener: ActionBarListener) {
        this.actionBarListener = actionBarListener
    }

    /**
     * 设置标题组信息
     * @param topContent String 置顶的标题
     * @param bottomContent String 置底的标题
     */
    fun setTitleGroupInfo(topContent: String, bottomContent: String, action: () -> Unit = {}) {
        // Showing the group also hides the single title, so the two never show together.
        showTitleGroup(true)
        findViewById<TextView>(R.id.top_title_tv).text = topContent
        findViewById<TextView>(R.id.bottom_title_tv).text = bottomContent
        // The bottom title runs the action; the default action does nothing.
        findViewById<TextView>(R.id.bottom_title_tv).setOnClickListener {
            action()
        }
        // Tapping the top title forwards through performClick, so either line runs the same action
        // once.
        findViewById<TextView>(R.id.top_title_tv).setOnClickListener {
            findViewById<TextView>(R.id.bottom_title_tv).performClick()
        }
    }

    /**
     * 是否显示右侧的图标
     * @param show Boolean 是否显示
     */
    fun showMenu(show: Boolean) {
        // INVISIBLE rather than GONE keeps the title layout unchanged when the icon is hidden.
        menuIv.visibility = if (show) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    /**
     * 显示TabLayout状态
     * @param show Boolean 是否显示
     */
    fun showTabLayout(show: Boolean) {
        // The tab layout and the single title swap visibility; the title group is left as it is.
        if (show) {
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            titleTv.visibility = View.GONE
        } else {
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
            titleTv.visibility = View.VISIBLE
        }
    }

    /**
     * 显示标题组
     * @param showGroup Boolean
     */
    fun showTitleGroup(showGroup: Boolean) {
        // Setting the Group's visibility applies to every view the Group references.
        if (showGroup) {
            findViewById<Group>(R.id.title_group_tv).visibility = View.VISIBLE
            titleTv.visibility = View.GONE

        } else {
            findViewById<Group>(R.id.title_group_tv).visibility = View.GONE
            titleTv.visibility = View.VISIBLE
        }
    }

    /**
     * 切换标题颜色和图标
     * @param isDarkFont Boolean 是否黑色字体
     */
    fun switchTitleBarDarkFont(isDarkFont: Boolean) {
        // Dark mode uses a black title, text_4 right text and the black back arrow; otherwise
        // white text and the white arrow, replacing colours and icons set from XML.
        if (isDarkFont) {
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.app_black))
            findViewById<TextView>(R.id.right_text_tv).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.text_4
                )
            )
            backIv.setImageResource(R.drawable.back_black)
        } else {
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.app_white))
            findViewById<TextView>(R.id.right_text_tv).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.app_white
                )
            )
            backIv.setImageResource(R.drawable.back_white)
        }
    }
}
