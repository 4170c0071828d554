/*
 * Event naming the guide type to mark as read; defaults to PUBLISH_POST.
 */
package com.galvidex.springhalo.eventlistener

import com.galvidex.springhalo.utils.GuideType

class MarkGuideAsRead(var guideType: GuideType = GuideType.PUBLISH_POST)
