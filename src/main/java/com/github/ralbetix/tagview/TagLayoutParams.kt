/*
 * Wrap-content layout params that carry the per-tag horizontal and vertical spacing TagView reads.
 */
package com.github.ralbetix.tagview

import android.widget.LinearLayout

class TagLayoutParams(val horizontalSpacing: Int, val verticalSpacing: Int) :
        LinearLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT
        )
