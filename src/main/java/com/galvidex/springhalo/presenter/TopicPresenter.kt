/*
 * Stores the TopicView given at construction and defines no requests or view calls.
 */
package com.galvidex.springhalo.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.galvidex.springhalo.view.TopicView

class TopicPresenter(mView: TopicView) : MvpBasePresenter<TopicView>() {
    private val topicView = mView
}
