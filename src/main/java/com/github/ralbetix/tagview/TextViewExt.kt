package com.github.ralbetix.tagview

import android.content.Context
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/**
 * Applies the text appearance [resId] on every API level.
 */
@Suppress("UNUSED_PARAMETER")
fun TextView.setTextAppearanceV2(context: Context, resId: Int) {
    TextViewCompat.setTextAppearance(this, resId)
}
