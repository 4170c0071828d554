package com.galvidex.springhalo.customview.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils

/**
 * Even gaps between the cells of a grid with [column] columns: no gap at the outer edges, every
 * cell the same width.
 */
class GridLayoutItemDecoration(private val column: Int) : RecyclerView.ItemDecoration() {

    private var horizontalSpace = 0
    private var verticalSpace = 0

    /**
     * Gap between columns and between rows, in dp.
     */
    fun setDivideParams(horizontal: Int, vertical: Int) {
        horizontalSpace = ConvertUtils.dp2px(horizontal.toFloat())
        verticalSpace = ConvertUtils.dp2px(vertical.toFloat())
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val col = position % column
        // Each cell gives up the same total width, split so that the gaps between cells are equal.
        outRect.left = col * horizontalSpace / column
        outRect.right = horizontalSpace - (col + 1) * horizontalSpace / column
        outRect.top = if (position >= column) verticalSpace else 0
    }
}
