/*
 * Pairs a BubbleTextView with a GuideType, CharSequence content and an integer time, plus an
 * action lambda that defaults to doing nothing.
 */
package com.galvidex.springhalo.data

import com.cpiz.android.bubbleview.BubbleTextView
import com.galvidex.springhalo.utils.GuideType

data class GuideItem(
    var time: Int = 0,
    var bubbleTextView: BubbleTextView,
    var guideType: GuideType,
    var guideContent: CharSequence = "",
    var action: () -> Unit = {}
)
