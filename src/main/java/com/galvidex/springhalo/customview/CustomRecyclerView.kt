package com.galvidex.springhalo.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

class CustomRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Walk up to the view directly inside the ViewPager
        var parents: ViewParent = this
        // Stops at the direct child of the nearest ViewPager ancestor.
        while (parents.parent !is ViewPager) {
            parents = parents.parent
        }
        // Asks every ancestor up to the ViewPager not to intercept, on each event, so the list
        // keeps its own drags.
        parents.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
