/*
 * Flow layout for tags: each item passed to setTags becomes a styled TextView whose text comes
 * from the DataTransform. The tags are placed left to right and wrap onto a new row when the width
 * runs out. Styling is read once from XML in init and applied by addTagView. onMeasure stores the
 * row step in rowHeight, and onLayout uses it, so layout depends on the preceding measure pass.
 * Tapping a tag hands its original item to the TagClickListener.
 */
package com.github.ralbetix.tagview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.galvidex.springhalo.R
import kotlin.math.max

class TagView<T> @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private var clickListener: TagClickListener<T>? = null

    private val horizontalSpacing: Int
    private val verticalSpacing: Int

    private val textStyleRes: Int
    @ColorInt
    private val textColor: Int

    private val textFontSize: Int
    @ColorInt
    private val backgroundColor: Int
    private val cornerRadius: Float

    // 在文字左边插入小图片
    private val leftDrawableRes: Int
    private val leftDrawablePadding: Int

    /**
     * Only views in this list are measured and placed, and clear() empties it together with the
     * children.
     */
    private val tagViews = ArrayList<TextView>()
    @Annotations.SortType
    private val sortType: Long

    private val strokeWidth: Int
    @ColorInt private val strokeColor: Int


    /**
     * Dimensions missing from XML default to 1px, except the 60px corner radius. Colors default to
     * white, and resource ids and sort type default to -1, which later code treats as unset.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagView)

        horizontalSpacing = typedArray.getDimension(R.styleable.TagView_horizontal_spacing, 1f).toInt()
        verticalSpacing = typedArray.getDimension(R.styleable.TagView_vertical_spacing, 1f).toInt()

        textStyleRes = typedArray.getResourceId(R.styleable.TagView_text_style, -1)
        textColor = typedArray.getColor(R.styleable.TagView_text_color, ContextCompat.getColor(context, R.color.white))
        textFontSize = typedArray.getDimension(R.styleable.TagView_text_font_size, 1f).toInt()

        backgroundColor = typedArray.getColor(R.styleable.TagView_background_color, ContextCompat.getColor(context, R.color.white))
        cornerRadius = typedArray.getDimension(R.styleable.TagView_corner_radius, 60f)

        leftDrawableRes = typedArray.getResourceId(R.styleable.TagView_left_drawable, -1)
        leftDrawablePadding = typedArray.getDimension(R.styleable.TagView_left_drawable_padding,1f).toInt()

        sortType = typedArray.getInt(R.styleable.TagView_sort_type, -1).toLong()

        strokeWidth = typedArray.getDimension(R.styleable.TagView_stroke_width, 1f).toInt()
        strokeColor = typedArray.getColor(R.styleable.TagView_stroke_color, ContextCompat.getColor(context, R.color.white))

        typedArray.recycle()
    }

    private fun addTagView(item: T, transform: DataTransform<T>) {
        // set tag view background from the customized chips shape
        val gradientDrawable = (ContextCompat.getDrawable(context, R.drawable.chips) as GradientDrawable).mutate() as GradientDrawable
        gradientDrawable.cornerRadius = cornerRadius
        gradientDrawable.setColor(backgroundColor)
        gradientDrawable.setStroke(strokeWidth, strokeColor)

        val textView = TextView(context)
        textView.setTextColor(textColor)
        textView.background = gradientDrawable
        textView.text = transform.transfer(item)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize.toFloat())
        // Returning false leaves touches unconsumed, so the click listener below still fires.
        textView.setOnTouchListener { _, _ -> false }

        if (textStyleRes != -1) {
            textView.setTextAppearanceV2(textView.context, textStyleRes)
        }

        // 设置左侧的icon
        if (leftDrawableRes != -1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawableRes, 0,0,0)
        }
        // 1 is the default read in init, so padding is applied only when XML gives another value;
        // an exact 1px padding cannot be set.
        if (leftDrawablePadding != 1) {
            textView.compoundDrawablePadding = leftDrawablePadding
        }

        textView.setOnClickListener { clickListener?.onTagClick(item) }
        tagViews.add(textView)
        // addView without params gets TagLayoutParams from generateDefaultLayoutParams, and the
        // casts in onMeasure and onLayout depend on that.
        addView(textView)
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return p is TagLayoutParams
    }

    fun clear() {
        tagViews.clear()
        removeAllViews()
    }

    interface TagClickListener<in T> {

        fun onTagClick(item: T)
    }

    private var rowHeight = 0

    /**
     * A tag starts a new row when its right edge would pass the view width. For example, with
     * rowHeight 48 and paddingTop 0, the second row starts at y 48. Each tag's horizontal spacing
     * is added after it.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        val width = right - left
        var xPos = paddingLeft
        var yPos = paddingTop
        for (childView: View in tagViews) {
            if (childView.visibility != GONE) {
                val childWidth = childView.measuredWidth
                val childHeight = childView.measuredHeight
                val layoutParams = childView.layoutParams as TagLayoutParams

                if (xPos + childWidth > width) {
                    xPos = paddingLeft
                    yPos += rowHeight
                }

                childView.layout(xPos, yPos, xPos + childWidth, yPos + childHeight)
                xPos += childWidth + layoutParams.horizontalSpacing
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var heightSize = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom

        var xPos = paddingLeft
        var yPos = paddingTop

        var heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // Children get the available height as a ceiling only when this view is AT_MOST; under
        // EXACTLY or UNSPECIFIED they measure without a limit.
        var childHeightMeasureSpec = if (heightMode == MeasureSpec.AT_MOST) {
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
        } else {
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        }

        var maxHeight = 0
        for (childView: View in tagViews) {
            if (childView.visibility != GONE) {
                val layoutParams = childView.layoutParams as TagLayoutParams
                childView.measure(
                        MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                        childHeightMeasureSpec
                )
                val childWidth = childView.measuredWidth
                // maxHeight is a running maximum over all tags so far, not per row, so each row
                // step uses the tallest tag measured up to that point.
                maxHeight = max(maxHeight, childView.measuredHeight + layoutParams.verticalSpacing)
                if (xPos + childWidth > widthSize) {
                    xPos = paddingLeft
                    yPos += maxHeight
                }

                xPos += childWidth + layoutParams.horizontalSpacing
            }
        }

        rowHeight = maxHeight
        var desiredHeight = heightSize

        // UNSPECIFIED reports the content height, AT_MOST caps it at the available height, and
        // EXACTLY keeps the spec size minus vertical padding. For example, two rows of 40px tags
        // with 8px spacing give 48 + 48 = 96.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            desiredHeight = yPos + maxHeight
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            val contentHeight = yPos + maxHeight
            desiredHeight = if (contentHeight < heightSize) contentHeight else heightSize
        }

        setMeasuredDimension(widthSize, desiredHeight)
    }

    fun setClickListener(listener: TagClickListener<T>) {
        this.clickListener = listener
    }

    /**
     * New tags are appended after existing ones, so call clear() first to replace the set. DESC
     * and ASC sort by the length of the transformed text; any other type keeps the given order.
     */
    fun setTags(tags: List<T>, transform: DataTransform<T>) {
        val newTags = when (sortType) {
            Annotations.SORT_TYPE_DESC -> {
                tags.sortedByDescending { 
                    transform.transfer(it).length 
                }
            }

            Annotations.SORT_TYPE_ASC -> {
                tags.sortedBy { 
                    transform.transfer(it).length 
                }
            }

            else -> tags
        }

        newTags.forEach { addTagView(it, transform) }
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): LinearLayout.LayoutParams {
        return TagLayoutParams(horizontalSpacing, verticalSpacing)
    }

    /**
     * Foreign params are replaced outright with wrap-content TagLayoutParams carrying this view's
     * spacing, so any size or margins set on them are dropped.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LinearLayout.LayoutParams {
        return TagLayoutParams(horizontalSpacing, verticalSpacing)
    }
}
