/*
 * Opens a WebViewActivity from the given RichTextActivity whenever the bound view is clicked,
 * loading the event's hybrid page.
 */
package com.galvidex.springhalo

import android.view.View
import com.galvidex.springhalo.data.ActivityEvent
import com.galvidex.springhalo.utils.WebUtil

class ActivityEventClickListener(
    private val event: ActivityEvent,
    private val activity: RichTextActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        WebViewActivity.showActivity(
            activity,
            WebUtil.getHybridPageUrl(
                event.link,
                mutableMapOf(
                    Pair("page", "1"),
                    Pair("activityId", event.id)
                )
            ),
            "活动"
        )
    }
}
