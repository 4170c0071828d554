/*
 * Shows a topic-detail screen with a transparent toolbar and status bar over full-bleed content.
 * TopicPresenter is plugged in through the createPresenter and createView overrides of
 * BaseActivity. Presenter errors surface as short toasts through showError. Pause and resume are
 * forwarded to FireLog. The loading and network callbacks are left empty.
 */
package com.galvidex.springhalo

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.TopicPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.view.TopicView

class TopicDetailActivity : BaseActivity<TopicView, TopicPresenter>(), TopicView {
    
    override fun initView() {
        // The toolbar becomes the action bar, with no title, a transparent background and the back
        // drawable as its up indicator.
        setSupportActionBar(findViewById(R.id.toolbar_video))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = null
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setHomeAsUpIndicator(resources.getDrawable(R.drawable.back, null))
        }
    }

    override fun initData() {
        
    }

    override fun onDisconnected() {

    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {

    }

    /**
     * The presenter receives this activity, which implements TopicView.
     */
    override fun createPresenter(): TopicPresenter{
        return TopicPresenter(this)
    }

    override fun createView(): Int {
        return R.layout.activity_topic_detail
    }

    override fun onPause() {
        super.onPause()
        // FireLog is told of each pause and resume after the framework call.
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun setStatusBar() {
        super.setStatusBar()
        val w = window
        // Stable fullscreen layout lets content draw beneath the transparent status bar set just
        // below.
        w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        w.statusBarColor = Color.TRANSPARENT
    }

    override fun showLoading() {
        
    }

    override fun hideLoading() {
        
    }

    /**
     * Both exception types carry a displayMessage for the toast; any other throwable with a null
     * message shows nothing.
     */
    override fun showError(e: Throwable) {
        if (e is ApiException) {
            ToastUtils.showShort(e.displayMessage)
        } else if (e is NetWorkException) {
            ToastUtils.showShort(e.displayMessage)
        } else {
            e.message?.let { ToastUtils.showShort(it) }
        }
    }

    
}
