/*
 * A compound row that inflates an icon, a title and a sub text, fills them from XML attributes
 * once at construction, and lets callers replace the two texts later.
 */
package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvidex.springhalo.R

class IconItemWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var titleView: TextView? = null
    private var subTextView: TextView? = null
    private var iconView: ImageView? = null

    init {

        LayoutInflater.from(context).apply {
            // Inflating with this as root attaches the layout to the widget and returns the
            // widget, so the lookups search its children.
            val root=inflate(R.layout.icon_item_widget_layout,this@IconItemWidget)
            titleView = root.findViewById(R.id.item_title_tv)
            subTextView = root.findViewById(R.id.item_sub_tv)
            iconView = root.findViewById(R.id.item_icon_iv)
        }

        // Runs after inflation so the views exist to receive the attribute values.
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs == null) return
        // Styleable indexes 0, 2 and 1 map to icon, title and sub text. Any missing value leaves
        // the layout's default, and null attrs skips everything.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconItemWidget)
        val icon = typedArray.getDrawable(0)
        icon?.let { iconView?.setImageDrawable(it) }
        val title = typedArray.getString(2)
        title?.let { titleView?.text = it }
        val content = typedArray.getString(1)
        content?.let { subTextView?.text = it }
        typedArray.recycle()
    }

    fun setTitleText(str: String) {
        titleView?.text = str
    }

    fun setSubText(str:String){
        subTextView?.text=str
    }
}
