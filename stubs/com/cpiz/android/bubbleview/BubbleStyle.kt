// Stand-in for cpiz BubbleView's BubbleStyle (not served): the arrow directions the app asks for.
package com.cpiz.android.bubbleview

interface BubbleStyle {
    /** Where the bubble's arrow points: Up puts the bubble below its target. */
    enum class ArrowDirection { Up }
}
