// Stand-in for the Aliyun short-video SDK's UIConfigManager (not served): puts one compound drawable on a
// TextView, at index 0 left, 1 top, 2 right or 3 bottom, taken from the theme attribute attrId when it
// resolves, else defaultResId; 0 clears the drawables. A null view is left alone.
package com.aliyun.svideo.base

import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat

object UIConfigManager {
    @JvmStatic
    fun setImageResourceConfig(textView: TextView?, index: Int, attrId: Int, defaultResId: Int) {
        textView ?: return
        val value = TypedValue()
        val resId = if (attrId != 0 && textView.context.theme.resolveAttribute(attrId, value, true) && value.resourceId != 0)
            value.resourceId else defaultResId
        val drawables = arrayOfNulls<android.graphics.drawable.Drawable>(4)
        if (resId != 0) drawables[index] = ContextCompat.getDrawable(textView.context, resId)
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
