/*
 * Shows the topic picker screen. initView gives the action bar a white background, a title and a
 * custom up indicator. onCreateOptionsMenu adds a "done" item whose label shows counter out of
 * three, as counter stood when the menu was built. The done item and the up arrow both lead to
 * onBackPressed.
 */
package com.galvidex.springhalo

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Menu
import android.view.MenuItem
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.TopicPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.view.TopicView

class ChooseTopicActivity : BaseActivity<TopicView,TopicPresenter>(), TopicView{

    /**
     * Read only when the menu is built, so the label changes only if the menu is created again.
     */
    private var counter = 0

    override fun createPresenter(): TopicPresenter {
        return TopicPresenter(this)
    }

    override fun createView(): Int {
        return R.layout.activity_choose_topic
    }
    override fun onConnected(networkType: NetworkUtils.NetworkType?) {}

    override fun onDisconnected() {}

    override fun initData() {

    }

    override fun initView() {
        val actionBar = supportActionBar


        actionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = "添加话题"
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_cancel, null))

        }


    }

    /**
     * Assigned in onCreateOptionsMenu; it stays unset if the menu is null there.
     */
    private lateinit var doneMenuItem: MenuItem

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?:return true
        // Item id 191 must be the same as the id checked in onOptionsItemSelected.
        doneMenuItem = menu.add(Menu.NONE, 191, 0, "完成(${counter}/3)")
        doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            191 -> {
                onBackPressed()
            }
            android.R.id.home -> {
                onBackPressed()
            }
        }


        // Also passes each item to the superclass, even after onBackPressed has handled it.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    /**
     * Both custom exception types show their displayMessage. Any other error shows its message, or
     * nothing at all when the message is null.
     */
    override fun showError(e: Throwable) {
        if (e is ApiException) {
            ToastUtils.showShort(e.displayMessage)
        }else if(e is NetWorkException) {
            ToastUtils.showShort(e.displayMessage)
        }else {
            e.message?:return
            ToastUtils.showShort(e.message)
        }
    }


    override fun showLoading() {

    }

    override fun hideLoading() {

    }


}
