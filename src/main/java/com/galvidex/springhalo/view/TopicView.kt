/*
 * Adds no members of its own to BaseView and serves only as a distinct view type.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.mvp.BaseView

interface TopicView : BaseView {
}
